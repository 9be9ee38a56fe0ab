/*
 * Both public overloads take a title and a text from their item and pass them to one private
 * build, which makes the tap intent and a title-only public copy; createNotificationChannel sets
 * up the channel that a caller then names by channelId.
 */
package com.garmedor.norwegian5000wordswithpictures.notifications.lockscreenmessage.notif

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import androidx.core.app.NotificationCompat
import com.garmedor.norwegian5000wordswithpictures.notifications.lockfullscreen.ui.data.LockFullScreenData
import com.garmedor.norwegian5000wordswithpictures.notifications.notificationreminder.data.Reminder

/**
 * Builds the lock-screen notifications. Each opens the app when tapped; with shouldIncrementId,
 * each one built gets its own tap action instead of replacing the previous one's.
 */
class SingleNotificationHelper(private val shouldIncrementId: Boolean) {

    /**
     * Counts builds when shouldIncrementId is set; it belongs to this helper, so two helpers can
     * hand out the same request code.
     */
    private var idIncrement = 0

    fun createNotificationChannel(
        context: Context, channelId: String, name: String, description: String, importance: Int, visibility: Int
    ) {
        val channel = NotificationChannel(channelId, name, importance).apply {
            this.description = description
            // Takes a Notification.VISIBILITY_* value and applies to how this channel's
            // notifications show on the lock screen.
            lockscreenVisibility = visibility
        }
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }

    fun buildNotificationWithPublicVersion(
        context: Context, channelId: String, notificationId: Int, notification: LockFullScreenData, priority: Int
    ) = build(context, channelId, notificationId, notification.title, notification.content, priority)

    fun buildNotificationWithPublicVersion(
        context: Context, channelId: String, notificationId: Int, notification: Reminder, priority: Int
    ) = build(context, channelId, notificationId, notification.name, notification.desc, priority)

    /** The public version, shown on a secure lock screen, has the title and leaves the text out. */
    private fun build(
        context: Context, channelId: String, notificationId: Int, title: String?, text: String?, priority: Int
    ): Notification {
        // Example: with the flag, notificationId 10 gives request codes 10, 11, 12 on successive
        // builds; PendingIntents that match in request code and intent are one and the same, so
        // without the flag every build with id 10 shares one.
        val requestCode = if (shouldIncrementId) notificationId + idIncrement++ else notificationId
        // The intent launches the app's launcher entry; FLAG_IMMUTABLE is required on recent
        // Android versions.
        val contentIntent = PendingIntent.getActivity(
            context, requestCode, context.packageManager.getLaunchIntentForPackage(context.packageName),
            PendingIntent.FLAG_IMMUTABLE
        )
        val publicVersion = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .build()
        // setPriority counts only on versions without channels; with channels, the channel's
        // importance decides.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(priority)
            .setContentIntent(contentIntent)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setPublicVersion(publicVersion)
            .build()
    }
}
