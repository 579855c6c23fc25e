/*
 * Foreground service whose only work is to hold a persistent, low-importance notification while a
 * phone workout runs. Callers drive it through start and stop in the companion. onCreate registers
 * the channel before startForeground, because on Android 8 and later the notification needs an
 * existing channel. The service offers no binding, and tapping its notification reopens
 * MainActivity at the phone sport route.
 */
package com.vellenex.app.workout

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.vellenex.app.MainActivity
import com.vellenex.app.core.nav.R

class PhoneWorkoutService : Service() {
    override fun onCreate() {
        super.onCreate()
        createChannel()
        // After startForegroundService, the service must call startForeground within a short
        // window or the system raises an error; calling it in onCreate meets that deadline.
        startForeground(NOTIFICATION_ID, buildNotification())
    }

    override fun onBind(intent: Intent?): IBinder? = null

    // 被系统回收后不自动重启，不主动复活已结束的运动。
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = Service.START_NOT_STICKY

    private fun createChannel() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "APP 运动", NotificationManager.IMPORTANCE_LOW).apply {
                description = "APP 运动进行中的常驻通知"
                setShowBadge(false)
            },
        )
    }

    private fun buildNotification(): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentTitle("APP 运动进行中")
            .setContentText("正在记录 GPS 轨迹与步数")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            // 点击直接回到手机端运动页（带入路由参数）
            .setContentIntent(
                PendingIntent.getActivity(
                    this,
                    0,
                    Intent(this, MainActivity::class.java)
                        .putExtra("start_route", R.sportRoute("phone"))
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            .build()

    companion object {
        private const val CHANNEL_ID = "phone_workout"
        private const val NOTIFICATION_ID = 4211

        fun start(context: Context) {
            // runCatching swallows any failure, such as the platform refusing a foreground start
            // from the background, so callers never see an exception.
            runCatching {
                ContextCompat.startForegroundService(context, Intent(context, PhoneWorkoutService::class.java))
            }
        }

        fun stop(context: Context?) {
            // A null context turns stop into a no-op. Stopping a service that is not running just
            // returns false, and runCatching drops that result.
            if (context == null) return
            runCatching { context.stopService(Intent(context, PhoneWorkoutService::class.java)) }
        }
    }
}
