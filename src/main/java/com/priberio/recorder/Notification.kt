/*
 * Posts a single notification whose content is a caller-supplied RemoteViews, on a channel
 * registered when the object is constructed. buildNotification stores the layout and then posts
 * it. showNotification always uses id 1, so each call replaces the previous notification rather
 * than adding another. cancel clears them.
 */
package com.priberio.recorder

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat

class Notification {
    companion object {
        val EXTRA_BUTTON_CLICKED = "EXTRA_BUTTON_CLICKED"
        val ACTION_NOTIFICATION_BUTTON_CLICK = "ACTION_NOTIFICATION_BUTTON_CLICK"
    }

    private val CHANNEL_ID = "TEST_CHANNEL"
    /**
     * Stays null until buildNotification runs. If showNotification is called first, it passes null
     * to setCustomContentView.
     */
    private var notificationLayout: RemoteViews? = null

    init {
        createNotificationChannel()
    }

    fun buildNotification(remoteview: RemoteViews) {
        this.notificationLayout = remoteview
        showNotification()
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = App.instance.getString(R.string.channel_name)
            val description = App.instance.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance)
            channel.description = description
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = App.instance.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }
    }

    fun showNotification() {
        // VISIBILITY_PRIVATE hides the notification's content on a secure lock screen.
        val builder = NotificationCompat.Builder(App.instance, CHANNEL_ID)
            .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setCustomContentView(notificationLayout)
            .build()

        val manager: NotificationManager =
            App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 1 means repeated posts update the same notification.
        manager.notify(1, builder)
    }

    /**
     * cancelAll removes every notification this app has posted, not only id 1.
     */
    fun cancel() {
        val manager: NotificationManager? =
            App.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancelAll()
    }
}
