/*
 * Runs as an unbound service that, on Android O and later, moves itself to the foreground with an
 * alarm-icon notification and stays alive until a TimerEvent arrives on EventBus. It registers for
 * events in onCreate and unregisters in onDestroy, so the subscription lasts exactly as long as
 * the service. A TimerEvent is delivered on the main thread, and its handler removes the
 * notification and stops the service.
 */
package com.talvato.fksjkgsg.timepicker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import common.data.core.model.TimerEvent

class TimerService : Service() {
    val eventBus: EventBus = EventBus.getDefault()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //用本地时间生成一个Int的id
            val id = (System.currentTimeMillis() % 10000).toInt()
            val channelId = "Notifa"

            val notifyChannel =
                NotificationChannel(channelId, "timer_news", NotificationManager.IMPORTANCE_HIGH)

            val notifyManager =
                (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

            // Repeated starts re-register the same channel id rather than adding new channels.
            notifyManager.createNotificationChannel(notifyChannel)

            val notification = NotificationCompat.Builder(application, channelId).setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build()

            startForeground(id, notification)
        }

        // The system will not recreate the service after killing it.
        return START_NOT_STICKY
    }


    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true) //删除通知
            stopSelf()
        } else {
            stopSelf()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: TimerEvent) {
        stopService()
    }

}
