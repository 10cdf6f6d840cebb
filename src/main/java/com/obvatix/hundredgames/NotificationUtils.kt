/*
 * Builds and posts system notifications for the app, plus a few static helpers around them. The
 * public entry point is showNotificationMessage: it prepares the tap intent, creates the
 * notification channel on Android O and later, and hands a builder tied to that channel to
 * showSmallNotification, which posts it. showBigNotification posts an image-style notification
 * under a fixed ID, and getBitmapFromURL can supply its bitmap. The companion object parses
 * timestamps, cancels every notification and checks whether this package is running in the
 * foreground.
 */
package com.obvatix.hundredgames

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.IconCompat

import java.io.IOException
import java.net.URL
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import javax.net.ssl.HttpsURLConnection

class NotificationUtils(private val mContext: Context) {
    var notificationId = 1
    var channelId = "channel-01"
    var channelName = "Channel Name"
    /**
     * Used as the channel importance when the channel is created. A channel that already exists
     * keeps the importance it was first created with.
     */
    var importance = NotificationManager.IMPORTANCE_HIGH

    /**
     * Builds a picture-style notification. The message is read as HTML and reduced to plain text
     * for the summary line.
     */
    private fun showBigNotification(
        bitmap: Bitmap?,
        builder: NotificationCompat.Builder,
        icon: Int,
        type: String,
        title: String,
        message: String,
        timeStamp: String,
        imageUrl: String,
        alert: String,
        action: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri
    ) {
        val bigPictureStyle = NotificationCompat.BigPictureStyle()
        bigPictureStyle.setBigContentTitle("")
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString())
        bigPictureStyle.bigPicture(bitmap)
        builder.setSmallIcon(icon)
        builder.setTicker("")
        builder.setWhen(0)
        builder.setAutoCancel(true)
        builder.setContentTitle(title)
        builder.setContentIntent(resultPendingIntent)
        builder.setSound(alarmSound)
        builder.setStyle(bigPictureStyle)
        // This replaces the 0 set above, so the shown time is the moment of posting.
        builder.setWhen(System.currentTimeMillis())
        // This later small-icon call replaces the icon argument set above; the argument is still
        // used for the large icon below.
        builder.setSmallIcon(R.drawable.ic_launcher_background)
        builder.setLargeIcon(BitmapFactory.decodeResource(mContext.resources, icon))
        builder.setContentText(message)
        val notification = builder.build()
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The fixed ID 101 means each new big notification replaces the one posted before it
        // instead of adding another.
        notificationManager.notify(101, notification)
    }


    /**
     * Posts a single-line inbox-style notification whose line and content text are both the title.
     * A null title leaves the inbox empty.
     */
    private fun showSmallNotification(
        builder: NotificationCompat.Builder,
        icon: Int, title: String?, type: String,
        resultPendingIntent: PendingIntent?,
        alarmSound: Uri
    ) {
        val inboxStyle = NotificationCompat.InboxStyle()
        if (title != null) {
            inboxStyle.addLine(title)
        }
        builder.setSmallIcon(icon)
        builder.setWhen(0)
        builder.setAutoCancel(true)
        builder.setContentIntent(resultPendingIntent)
        builder.setSound(alarmSound)
        builder.setStyle(inboxStyle)
        // sound, vibration and lights
        // This also ORs in the lights flag (bit 1), so flags that are already set are kept.
        builder.setDefaults(7)

        val notificationTime = System.currentTimeMillis()
        builder.setWhen(notificationTime)
        builder.setSmallIcon(R.drawable.ic_launcher_background)
        builder.setContentText(title)
        val notification = builder.build()
        val manager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ID comes from the clock truncated to Int, so notifications posted at different
        // milliseconds get different IDs and stack instead of replacing each other.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }

    /**
     * Downloads and decodes an image over a blocking network call, so it must run off the main
     * thread. Any IOException, including a malformed URL, is printed and gives null, and
     * decodeStream also gives null if the bytes are not an image. `use` closes the stream on every
     * path.
     */
    fun getBitmapFromURL(imageUrl: String?): Bitmap? {
        try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpsURLConnection
            connection.doInput = true
            connection.connect()
            return connection.inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    // Playing notification sound
    fun playNotificationSound() {
        try {
            val alarmSound =
                Uri.parse("android.resource://" + mContext.packageName + "/raw/notification")
            val r = RingtoneManager.getRingtone(mContext, alarmSound)
            r.play()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    fun showNotificationMessage(context: Context?,
                                title: String?,
                                Type: String,
                                intent: Intent) {
        // A null or empty title posts nothing and creates no channel.
        if (TextUtils.isEmpty(title)) return
        val icon = R.drawable.ic_launcher_background
        // Assigning flags drops any flags the caller set and keeps only CLEAR_TOP.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.addCategory(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // A request code taken from the clock keeps each PendingIntent distinct. Together with
        // FLAG_UPDATE_CURRENT, this stops an earlier notification's intent from being reused or
        // overwritten.
        val requestId = System.currentTimeMillis().toInt()
        val pendingIntent =
            TaskStackBuilder.create(context)
                .run {
                    addNextIntentWithParentStack(intent)
                    getPendingIntent(
                        requestId,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                }
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The ID comes from the same string resource as the builder below, so the builder
            // posts into this channel. Creating an existing channel again does not change its
            // settings.
            val mChannel = NotificationChannel(
                mContext.resources.getString(
                    R.string.default_notification_channel_id
                ), CHANNEL_NAME, importance
            )
            mChannel.description = CHANNEL_DESC
            mChannel.enableLights(true)
            mChannel.lightColor = Color.GREEN
            mChannel.enableVibration(true)
            mChannel.setShowBadge(true)
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            mChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500)
            notificationManager.createNotificationChannel(mChannel)
        }
        val builder =
            NotificationCompat.Builder(
                mContext,
                mContext.resources.getString(
                    R.string.default_notification_channel_id
                )
            )
        val alarmSound =
            Uri.parse("android.resource://" + mContext.packageName + "/raw/notification")
        if (!TextUtils.isEmpty(title)) {
            // notification with small image
            showSmallNotification(
                builder,
                icon,
                title,
                Type,
                pendingIntent,
                alarmSound
            )
        }
    }

    companion object {

        /**
         * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns epoch
         * milliseconds. Text that does not match returns 0.
         */
        fun getTimeMilliSec(
            timeStamp: String?
        ): Long {
            val format: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val date: Date = format.parse(timeStamp)
                return date.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return 0
        }

        fun clearNotifications(context: Context) {
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // This removes every notification this app has posted, including those from
            // showBigNotification and showSmallNotification.
            notificationManager.cancelAll()
        }


        /**
         * Returns false only when some process with foreground importance lists this package. An
         * empty process list gives true.
         */
        fun isAppIsInBackground(context: Context): Boolean {
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningProcesses =
                am.runningAppProcesses
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
            return isInBackground
        }

        private val TAG =
            NotificationUtils::class.java.getSimpleName()
        val FCM_PARAM = "picture"
        /**
         * Used as the user-visible name of the channel created in showNotificationMessage.
         */
        private val CHANNEL_NAME = "FCM"
        private val CHANNEL_DESC = "Firebase Cloud Messaging"
    }
}
