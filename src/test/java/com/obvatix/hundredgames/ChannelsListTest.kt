/*
 * Tests ChannelsList and Splash against a JSON file that each test writes and names in the
 * firebase.database system property. Activities are built with Robolectric, and idle() then
 * advances the main looper, because the splash timer, the consent callbacks and the data the tests
 * wait for all run after it. Assertions placed before an idle check only what create did
 * synchronously.
 */
package com.obvatix.hundredgames

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.ump.UserMessagingPlatform
import com.squareup.picasso.PicassoProvider
import java.io.File
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Lets the main thread's posted and delayed work run, as the phone's clock moves on. */
fun idle(millis: Long = 1000) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

@RunWith(RobolectricTestRunner::class)
class ChannelsListTest {
    // Its files are removed after each test, so each test starts from the document written in
    // database().
    @get:Rule val folder = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun database() {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.obvatix.hundredgames.com.squareup.picasso")
        val document = folder.newFile("database.json")
        // Channel a is complete. Channel b has a blank Msg and Url "no", and the tests expect it
        // to show Please Wait... and to open nothing.
        document.writeText("""{"Channels": {
            "a": {"Msg": "Snake", "Player": "https://img.example/s.png", "Url": "https://play.example/snake", "adType": "init"},
            "b": {"Msg": " ", "Url": "no", "adType": "reward"}}}""")
        // Set before any activity is built, so every list in a test reads this file unless the
        // test points the property elsewhere.
        System.setProperty("firebase.database", document.path)
    }

    private fun list() = Robolectric.buildActivity(ChannelsList::class.java).setup().get().also { idle() }

    private fun rows(list: ChannelsList) = list.findViewById<RecyclerView>(R.id.recycler).let { r ->
        (0 until r.childCount).map { r.getChildAt(it) }
    }

    @Test
    fun splashOpensChannelsListAfterOneSecondAndFinishes() {
        // Only create() runs here, and the splash timer is checked with it. Idling 999 ms and then
        // 1 ms pins the delay at exactly one second.
        val splash = Robolectric.buildActivity(Splash::class.java).create().get()
        idle(999)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(1)
        assertEquals(ChannelsList::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun listShowsEachChannelsMessageOrPleaseWait() {
        val list = list()
        // Rows follow the document's order: a shows its Msg, while b's blank " " Msg shows the
        // waiting text.
        assertEquals(listOf("Snake", "Please Wait..."), rows(list).map { it.findViewById<TextView>(R.id.text).text.toString() })
        assertEquals(View.GONE, list.findViewById<View>(R.id.error).visibility)
    }

    @Test
    fun eachDeliveryReplacesTheListUntilTheListCloses() {
        // Granted so that arriving data does not set off a permission request (see the last test).
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val controller = Robolectric.buildActivity(ChannelsList::class.java).setup()
        idle()
        val list = controller.get()
        File(System.getProperty("firebase.database")).writeText("""{"Channels": {"c": {"Msg": "Chess", "Url": "https://play.example/chess"}}}""")
        // Registering the listener again after rewriting the file brings a fresh delivery. That
        // delivery replaces the list: a and b are gone, and only Chess remains.
        list.database!!.addValueEventListener(list.channelsListener!!)
        idle()
        assertEquals(listOf("Chess"), list.list!!.map { it.Msg })

        File(System.getProperty("firebase.database")).writeText("""{"Channels": {}}""")
        // This delivery is registered, but the activity is destroyed before idle() lets it arrive.
        // The list must therefore keep Chess rather than become empty.
        list.database!!.addValueEventListener(list.channelsListener!!)
        controller.pause().stop().destroy()
        idle()
        assertEquals(listOf("Chess"), list.list!!.map { it.Msg })
    }

    @Test
    fun unreadableDatabaseShowsTheErrorAndHidesTheList() {
        System.setProperty("firebase.database", File(folder.root, "missing.json").path)
        val list = list()
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.error).visibility)
        assertEquals(View.GONE, list.findViewById<View>(R.id.recycler).visibility)
    }

    @Test
    fun tappingARowOpensPlayerUnlessItsServerIsOffline() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val list = list()
        rows(list)[0].performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(Player::class.java.name, opened.component!!.className)
        assertEquals("https://play.example/snake", opened.getStringExtra("Url"))
        // Channel a's Url and adType pass through as extras, with load "no" here and "load" for
        // the privacy policy page.
        assertEquals("no", opened.getStringExtra("load"))
        assertEquals("init", opened.getStringExtra("adType"))

        rows(list)[1].performClick()
        assertEquals("Currently Gaming Server is Offline", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(list).nextStartedActivity)
    }

    @Test
    fun privacyPolicyOpensThePageAtOnceBehindASpinner() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val list = list()
        list.findViewById<View>(R.id.Privacy_Policy).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals("load", opened.getStringExtra("load"))
        val player = Robolectric.buildActivity(Player::class.java, opened).setup().get()
        val web = shadowOf(player.webView)
        assertEquals("https://pages.example/home", web.lastLoadedUrl)
        val spinner = ShadowDialog.getLatestDialog()
        assertTrue(spinner.isShowing)
        // Robolectric's WebView loads no page, so the test fires onPageFinished itself, and the
        // spinner must close at that point.
        web.webViewClient.onPageFinished(player.webView, web.lastLoadedUrl)
        assertFalse(spinner.isShowing)
    }

    @Test
    fun consentFormIsShownOnFirstStartThenAdsStart() {
        val adsStarted = ChannelsList::class.java.getDeclaredField("isMobileAdsInitializeCalled").apply { isAccessible = true }
        val first = Robolectric.buildActivity(ChannelsList::class.java).create().get()
        // False straight after create, because the UMP consent update and the form's dismissal are
        // both posted to the main looper, and ads start only after them.
        assertFalse((adsStarted.get(first) as AtomicBoolean).get())
        idle()
        assertTrue(UserMessagingPlatform.getConsentInformation(app).canRequestAds())
        assertTrue((adsStarted.get(first) as AtomicBoolean).get())

        // The form's shown flag now sits in SharedPreferences, so a second list starts ads within
        // create, with no idle.
        val next = Robolectric.buildActivity(ChannelsList::class.java).create().get()
        assertTrue((adsStarted.get(next) as AtomicBoolean).get())
    }

    @Test
    fun notificationPermissionIsAskedWhenDataArrivesUnlessGranted() {
        val asking = Robolectric.buildActivity(ChannelsList::class.java).create().get()
        // No request is made during create; it comes once idle() lets the data arrive.
        assertNull(shadowOf(asking).lastRequestedPermission)
        idle()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(asking).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        assertNull(shadowOf(list()).lastRequestedPermission)
    }
}
