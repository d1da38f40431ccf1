package com.app.radio.services

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.app.radio.manager.PlayerManager

// Dismissing the media notification (swipe or cancel button) stops playback and the foreground notification
class NotificationBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "notification_cancelled") return
        PlayerManager.stop()
        // The service is bound by HomeActivity, so its binder can be peeked without binding again
        val binder = peekService(context, Intent(context, NotificationService::class.java))
        (binder as? NotificationService.LocalBinder)?.service?.cancelNotification()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancelAll()
        LocalBroadcastManager.getInstance(context.applicationContext)
            .sendBroadcast(Intent(NotificationService.NOTIFICAITON_CHANGE))
    }
}
