/*
 * Drives the MyFirebase service with hand-built intents and checks what it posts and broadcasts. A
 * NotificationManager shadow copies every notification into a static list, and each test instance
 * clears that list as it is constructed, since JUnit builds a new instance per test. push() builds
 * the service around an intent, delivers it with startCommand, then idles. listen() collects local
 * broadcasts into received. Each notification is judged by its text and by the intent a tap would
 * fire.
 */
package com.obvatix.hundredgames

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.text.SimpleDateFormat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowNotificationManager

/** Records every posted notification: the app's time-based ids can make one replace another. */
@Implements(NotificationManager::class)
class RecordingNotificationManager : ShadowNotificationManager() {
    @Implementation
    override fun notify(tag: String?, id: Int, notification: Notification) {
        // Recorded before super stores it, so a later notification with the same id cannot hide
        // this one.
        posted.add(notification)
        super.notify(tag, id, notification)
    }

    companion object {
        /**
         * Kept static because Robolectric creates the shadow objects itself; the test reaches the
         * list through the companion.
         */
        val posted = mutableListOf<Notification>()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingNotificationManager::class])
class MyFirebaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val posted = RecordingNotificationManager.posted.apply { clear() }
    private val received = mutableListOf<Intent>()

    private fun listen(filter: IntentFilter) = LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) { received.add(intent) }
    }, filter)

    private fun push(intent: Intent) {
        // setClass aims the intent at MyFirebase, and startCommand passes flags 0 and start id 1.
        Robolectric.buildService(MyFirebase::class.java, intent.setClass(app, MyFirebase::class.java)).create().startCommand(0, 1)
        idle()
    }

    /**
     * The intent saved in the notification's PendingIntent, which a tap would send.
     */
    private fun opened(notification: Notification) = shadowOf(notification.contentIntent).savedIntent
    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun dataPushOpensItsUrlOrSplashWithTheCourseCode() {
        listen(IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("https") })
        // From "Quiz| AB12 |x" the test expects the text "Quiz" and the course code "AB12", the
        // trimmed middle part. An https body is opened on tap and is also broadcast locally.
        push(Intent().putExtra("Msg", "Quiz| AB12 |x").putExtra("Type", "quiz").putExtra("notification.body", "https://play.example/quiz"))
        val viewing = posted.single { text(it) == "Quiz" }
        assertEquals(Intent.ACTION_VIEW, opened(viewing).action)
        assertEquals("https://play.example/quiz", opened(viewing).dataString)
        assertEquals("https://play.example/quiz", received.single().dataString)

        posted.clear()
        // When the body is not a link, the tap opens Splash carrying the course code instead.
        push(Intent().putExtra("Msg", "Quiz| AB12 |x").putExtra("Type", "quiz").putExtra("notification.body", "New quiz"))
        val splash = opened(posted.single { text(it) == "Quiz" })
        assertEquals(Splash::class.java.name, splash.component!!.className)
        assertEquals("AB12", splash.getStringExtra("CourseCode"))

        posted.clear()
        push(Intent().putExtra("Msg", "Quiz").putExtra("Type", "quiz"))
        assertEquals(Splash::class.java.name, opened(posted.single { text(it) == "Quiz" }).component!!.className)

        posted.clear()
        // Without a Msg nothing is posted, even when the body is a link.
        push(Intent().putExtra("Type", "quiz").putExtra("notification.body", "https://play.example/quiz"))
        assertTrue(posted.isEmpty())
    }

    @Test
    fun notificationPushIsTitledByItsMsgAndOpensSplash() {
        push(Intent().putExtra("Msg", "Hello").putExtra("Type", "news").putExtra("notification.title", "Hi"))
        // The notification.title extra is not used as the text; Msg is.
        val notification = posted.single { !opened(it).hasExtra("CourseCode") }
        assertEquals("Hello", text(notification))
        assertEquals(Splash::class.java.name, opened(notification).component!!.className)
    }

    @Test
    fun newTokenSubscribesGlobalAndBroadcastsIt() {
        listen(IntentFilter("registrationComplete"))
        push(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t-1"))
        // Subscribing is checked through the topics set in the firebase_messaging preferences,
        // which must hold only global.
        assertEquals(setOf("global"), app.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE).getStringSet("topics", null))
        assertEquals("t-1", received.single().getStringExtra("token"))
    }

    @Test
    fun notificationUtilsRules() {
        val utils = NotificationUtils(app)
        // An empty message posts nothing.
        utils.showNotificationMessage(app, "", "news", Intent(app, Splash::class.java))
        assertTrue(posted.isEmpty())

        utils.showNotificationMessage(app, "Hello", "news", Intent(app, Splash::class.java))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(1, shadowOf(manager).size())
        NotificationUtils.clearNotifications(app)
        assertEquals(0, shadowOf(manager).size())

        val time = "2026-12-17 08:30:05"
        // The string is parsed as yyyy-MM-dd HH:mm:ss in the default time zone. The day-first
        // string below gives 0 instead of throwing.
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time)!!.time, NotificationUtils.getTimeMilliSec(time))
        assertEquals(0, NotificationUtils.getTimeMilliSec("17/12/2026"))

        // Robolectric reports the app as foreground by default. A process entry for this package
        // with IMPORTANCE_CACHED makes it background.
        assertFalse(NotificationUtils.isAppIsInBackground(app))
        val cached = ActivityManager.RunningAppProcessInfo().apply {
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
            pkgList = arrayOf(app.packageName)
        }
        shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setProcesses(listOf(cached))
        assertTrue(NotificationUtils.isAppIsInBackground(app))
    }
}
