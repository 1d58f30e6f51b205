/*
 * Receives FCM messages: new tokens go to PushManager, and each message is first announced to
 * PushRouter by its type, then posted as a system notification if allowed. Tapping the
 * notification reopens MainActivity with type, link and from-push extras, which
 * PushRouter.onIntent reads to set its pending open.
 */
package com.telnerio.mobile.push

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telnerio.mobile.MainActivity
import com.telnerio.mobile.R

/**
 * FCM push receiver. data["type"] is the topic ("Notification" if absent).
 * In the foreground too, it refreshes the list through PushRouter.
 */
class HrMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) = PushManager.onNewToken(token)

    override fun onMessageReceived(message: RemoteMessage) {
        val type = message.data["type"] ?: "Notification"
        // The notification payload wins over data fields; the title falls back to the app name and
        // the body to an empty string.
        val title = message.notification?.title ?: message.data["title"] ?: getString(R.string.app_name)
        val body = message.notification?.body ?: message.data["body"] ?: ""

        // List refresh trigger (so it shows at once in the foreground).
        PushRouter.onReceived(type)
        // System notification (only after an Allow answer; otherwise silent).
        show(type, title, body, message.data["notificationId"], message.data["link"])
    }

    private fun show(type: String, title: String, body: String, notificationId: String?, link: String?) {
        val nm = NotificationManagerCompat.from(this)
        // Returning here skips only the system notification; the router emit above has already
        // happened.
        if (!nm.areNotificationsEnabled()) return

        PushManager.createChannel(this)

        val open = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP reuses a MainActivity already on top instead of stacking another;
            // NEW_TASK is needed when starting from a service context.
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(PushRouter.EXTRA_TYPE, type)
            if (!link.isNullOrBlank()) putExtra(PushRouter.EXTRA_LINK, link)
            // Without this flag (or google.message_id), PushRouter.onIntent ignores the tap.
            putExtra(PushRouter.EXTRA_FROM_PUSH, true)
        }
        // The same value is both request code and notification id, so a repeated notificationId
        // replaces the earlier notification and FLAG_UPDATE_CURRENT refreshes its extras; without
        // an id, identical type, title and body collapse likewise.
        val requestCode = (notificationId ?: (type + title + body)).hashCode()
        val pi = PendingIntent.getActivity(
            this, requestCode, open,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(this, PushManager.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_notify)
            .setColor(ContextCompat.getColor(this, R.color.brand_primary))
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pi)
            .build()

        // Android 13+ requires approval of the POST_NOTIFICATIONS runtime permission (silent without it).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ActivityCompat.checkSelfPermission(
                this, android.Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
            // The notification was already built, so a denied permission drops it silently.
            if (!granted) return
        }
        try {
            // Catches a permission revoked between the check and notify.
            nm.notify(requestCode, notification)
        } catch (_: SecurityException) { /* no permission */ }
    }
}
