/*
 * Posts at most one device or data reminder per call. Each call is gated by an on/off preference,
 * the notification permission on Android 13 and later, and quiet hours. The when handles only the
 * first problem that matches, checked in this order: disconnected, never synced or synced more
 * than a day ago, then pending uploads. Each problem's tag keys both its cooldown timestamp in
 * SharedPreferences and its notification id, so a repeat replaces the earlier notification.
 */
package com.vellenex.app.domain

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.vellenex.app.core.notify.QuietHours
import java.time.LocalTime

/**
 * 本机数据与设备问题的低频通知。
 */
class DeviceDataAlerts(private val context: Context) {
    fun notifyIfNeeded(connected: Boolean, lastSyncAt: Long?, pendingUploads: Int) {
        if (!isEnabled(context)) return

        // 无通知权限时静默跳过
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        if (!QuietHours.shouldDeliver(
                QuietHours.Priority.NonP0,
                LocalTime.now(),
                QuietHours.isFeatureEnabled(context)
            )
        ) {
            return
        }

        val now = System.currentTimeMillis()
        when {
            !connected -> notifyOnce("device", now, DAY_MS, "设备未连接", "连接设备后才能继续采集今天的健康数据")
            // Example: connected, last synced 25 hours ago and 3 pending uploads gives only the
            // "sync" alert; the pending uploads are not reported on this call.
            lastSyncAt == null || now - lastSyncAt > DAY_MS -> notifyOnce(
                "sync", now, DAY_MS, "超过 24 小时未同步", "设备历史尚未同步，本机趋势可能不是最新"
            )
            // Pending uploads use a 12-hour cooldown, half that of the other two tags.
            pendingUploads > 0 -> notifyOnce(
                "pending", now, DAY_MS / 2, "有数据待上传", "$pendingUploads 条记录等待上传，联网后会自动重试"
            )
        }
    }

    /** 同一问题在冷却时间内只提醒一次。 */
    private fun notifyOnce(tag: String, now: Long, cooldown: Long, title: String, body: String) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A tag that was never sent reads 0, so its first alert is not held back.
        if (now - prefs.getLong("last_$tag", 0L) < cooldown) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        // Creating a channel with an existing id does not add a second channel, so it is done on
        // every send.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "数据与设备提醒", NotificationManager.IMPORTANCE_DEFAULT)
        )
        // Tapping opens the app's launch activity, or does nothing if the app has none. Using the
        // tag's hash as the request code gives each tag its own PendingIntent.
        val tapIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            PendingIntent.getActivity(
                context, tag.hashCode(), it,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(tapIntent)
            .build()
        manager.notify(tag.hashCode(), notification)
        // The cooldown starts only after a successful post; any earlier return leaves the
        // timestamp unchanged.
        prefs.edit().putLong("last_$tag", now).apply()
    }

    companion object {
        private const val PREFS = "vellenex_app_alerts"
        private const val KEY_ENABLED = "enabled"
        private const val CHANNEL = "vellenex_data_alerts"
        private const val DAY_MS = 24L * 60 * 60 * 1000

        /** 提醒默认开启；关闭后不创建通知也不写冷却时间。 */
        fun isEnabled(context: Context) =
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_ENABLED, true)

        fun setEnabled(context: Context, enabled: Boolean) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_ENABLED, enabled)
                .apply()
        }
    }
}
