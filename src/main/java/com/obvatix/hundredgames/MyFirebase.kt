/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. onMessageReceived sends a data
 * payload to handleDataMessage and a notification payload to handleNotification, so a message
 * carrying both runs both handlers. Each handler builds an Intent, sends it as a local broadcast
 * and passes it to NotificationUtils to show a notification. The Intent's shape depends on whether
 * the app is in the background. onNewToken subscribes to the "global" topic and broadcasts the
 * token locally as "registrationComplete".
 */
package com.obvatix.hundredgames

import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.ArrayList
import java.util.regex.Pattern

class MyFirebase : FirebaseMessagingService() {
    /**
     * Replaced by a fresh NotificationUtils for every message handled, so no state carries over
     * between messages.
     */
    var notificationUtils: NotificationUtils? = null
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.size > 0) {
            handleDataMessage(remoteMessage)
        }
        if (remoteMessage.notification != null) {
            handleNotification(remoteMessage)
        }
    }

    /**
     * The topic subscription is made first, then the token goes out to local receivers under the
     * "token" extra.
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
        val registrationComplete =
            Intent("registrationComplete")
        registrationComplete.putExtra("token", token)
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
    }

    /**
     * Reads "Type" and "Msg" from the data map, not from the notification block. When "Msg" is
     * absent, null is passed on as the text.
     */
    private fun handleNotification(remoteMessage: RemoteMessage) {
        Log.d("MyFirebase", "${remoteMessage.data["Msg"]}Handle Notification")
        try {
            val type: String? = remoteMessage.data["Type"]
            val msg: String? = remoteMessage.data["Msg"]
            // Only the foreground branch adds the launcher categories and CLEAR_TOP. A missing
            // "Type" is passed on as "".
            if (!NotificationUtils.isAppIsInBackground(applicationContext)) {
                val pushNotification = Intent(this, Splash::class.java)
                pushNotification.putExtra("text", type)
                pushNotification.putExtra("comFromNotification", "notification")
                pushNotification.addCategory(Intent.ACTION_MAIN)
                pushNotification.addCategory(Intent.CATEGORY_LAUNCHER)
                pushNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
                notificationUtils = NotificationUtils(applicationContext)
                notificationUtils!!.showNotificationMessage(
                    applicationContext,
                    msg,
                    type ?: "",
                    pushNotification
                )
            } else {
                // In the background the Intent carries only the "pushNotification" action and has
                // no target class.
                val pushNotification = Intent("pushNotification")
                pushNotification.putExtra("text", type)
                pushNotification.putExtra("comFromNotification", "notification")
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
                notificationUtils = NotificationUtils(applicationContext)
                notificationUtils!!.showNotificationMessage(applicationContext, msg, type ?: "", pushNotification)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Splits "Msg" on '|': the first part becomes the notification text and the trimmed second
     * part becomes courseCode. Example: "New lesson | AB12 " gives mtxType "New lesson " and
     * courseCode "AB12".
     */
    private fun handleDataMessage(data: RemoteMessage) {
        Log.d("MyFirebase", "${data.data["Msg"]}Handle Notification")
        var type: String? = null
        var mtxType: String? = ""
        var courseCode = ""
        try {
            type = data.data["Type"]
            // A missing "Msg" makes !! throw here, and the catch at the end handles it.
            if (data.data["Msg"]!!.contains("|")) {
                val msg: CharSequence = data.data["Msg"]!!
                // Split the message on "|"
                val pattern = Pattern.compile("\\|")
                val matcher = pattern.matcher(msg)
                val parts: List<String>
                // "Msg" is known to contain '|', so find succeeds here. The loop collects the text
                // before each match, then the tail, so "a|b|c" gives ["a", "b", "c"].
                if (!matcher.find()) {
                    parts = listOf(msg.toString())
                } else {
                    val pieces = ArrayList<String>(10)
                    var index = 0
                    do {
                        pieces.add(msg.subSequence(index, matcher.start()).toString())
                        index = matcher.end()
                    } while (matcher.find())
                    pieces.add(msg.subSequence(index, msg.length).toString())
                    parts = pieces
                }
                val arr = parts.toTypedArray()
                // Only the first two parts are used. arr[1] always exists because at least one '|'
                // was found, though it may be empty: "a|" gives ["a", ""].
                mtxType = arr[0]
                val sec = arr[1]
                // Trim characters up to ' ' from both ends
                var end = sec.length - 1
                var start = 0
                var startFound = false
                // Moves start past leading characters up to ' ', then end back past trailing ones.
                // For " AB12 ", start stops at 1 and end at 4, giving "AB12". An empty or
                // all-blank part leaves start above end and yields "".
                while (start <= end) {
                    val isBlankChar = sec[if (!startFound) start else end] <= ' '
                    if (!startFound) {
                        if (!isBlankChar) {
                            startFound = true
                        } else {
                            start++
                        }
                    } else {
                        if (!isBlankChar) {
                            break
                        }
                        end--
                    }
                }
                courseCode = sec.subSequence(start, end + 1).toString()
            } else {
                // With no '|', the whole "Msg" is the text and courseCode stays "".
                mtxType = data.data["Msg"]
            }
            // A data-only message has no notification block, and goes to the Splash branch below.
            val body = data.notification?.body
            // A body starting with "http" becomes an ACTION_VIEW intent for that address instead
            // of a Splash intent. That intent does not carry courseCode.
            if (body != null && body.startsWith("http")) {
                val share = android.net.Uri.parse(body)
                val dialogIntent = Intent(Intent.ACTION_VIEW, share)
                dialogIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                LocalBroadcastManager.getInstance(this).sendBroadcast(dialogIntent)
                notificationUtils = NotificationUtils(applicationContext)
                notificationUtils!!.showNotificationMessage(
                    applicationContext,
                    mtxType,
                    type ?: "",
                    dialogIntent
                )
            } else {
                // Both branches target Splash with "text" and "CourseCode". Only the foreground
                // branch adds the launcher categories and CLEAR_TOP.
                if (!NotificationUtils.isAppIsInBackground(applicationContext)) {
                    val fullScreenIntent = Intent(this, Splash::class.java)
                    fullScreenIntent.putExtra("text", type)
                    fullScreenIntent.putExtra("comFromNotification", "notification")
                    fullScreenIntent.putExtra("CourseCode", courseCode)
                    fullScreenIntent.addCategory(Intent.ACTION_MAIN)
                    fullScreenIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                    fullScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    LocalBroadcastManager.getInstance(this).sendBroadcast(fullScreenIntent)
                    notificationUtils = NotificationUtils(applicationContext)
                    notificationUtils!!.showNotificationMessage(
                        applicationContext,
                        mtxType,
                        type ?: "",
                        fullScreenIntent
                    )
                } else {
                    val fullScreenIntent = Intent(this, Splash::class.java)
                    fullScreenIntent.putExtra("text", type)
                    fullScreenIntent.putExtra("CourseCode", courseCode)
                    fullScreenIntent.putExtra("comFromNotification", "notification")
                    LocalBroadcastManager.getInstance(this).sendBroadcast(fullScreenIntent)
                    notificationUtils = NotificationUtils(applicationContext)
                    notificationUtils!!.showNotificationMessage(
                        applicationContext,
                        mtxType,
                        type ?: "",
                        fullScreenIntent
                    )
                }
            }
        } catch (e: Exception) {
            // Any failure, including a missing "Msg", only prints the stack trace before the
            // method returns.
            e.printStackTrace()
        }
    }

    /**
     * The token itself is not used: this only subscribes the device to "global", and the returned
     * task's outcome is not checked.
     */
    private fun sendRegistrationToServer(token: String) {
        FirebaseMessaging.getInstance().subscribeToTopic("global")
    }
}
