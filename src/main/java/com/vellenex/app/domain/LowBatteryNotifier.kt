/*
 * Posts a system notification when a device reports battery at or below 20%, unless that device's
 * switch is off or it was already notified within the last 12 hours. The checks run in this order:
 * threshold, per-device switch, time window, notification permission. Only after notify is called
 * is the time saved, so a check that returns early does not start the 12-hour window.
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

/** 设备电量到阈值后发一条系统通知；12 小时内同设备不重复。 */
class LowBatteryNotifier(private val context: Context) {

  fun notifyIfNeeded(mac: String, deviceName: String, battery: Int) {
    // A battery of 20 goes on to notify; 21 returns here.
    if (battery > LOW_BATTERY_THRESHOLD) return

    val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    // The key defaults to true, so a device with no stored flag is notified. The mac is used
    // verbatim in the key.
    if (!prefs.getBoolean("low_battery_$mac", true)) return

    val last = prefs.getLong("low_battery_at_$mac", 0L)
    val now = System.currentTimeMillis()
    // last defaults to 0 for a device never notified, so it passes. A device notified 11 hours ago
    // is skipped.
    if (now - last < REPEAT_WINDOW_MS) return

    // From API 33 posting needs the runtime permission. Without it no time is saved, so the next
    // low reading tries again.
    if (Build.VERSION.SDK_INT >= 33 &&
      ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) !=
      PackageManager.PERMISSION_GRANTED
    ) {
      return
    }

    val manager = context.getSystemService(NotificationManager::class.java) ?: return
    manager.createNotificationChannel(
      NotificationChannel(CHANNEL, "设备提醒", NotificationManager.IMPORTANCE_DEFAULT),
    )

    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
    // pending stays null if the package has no launch intent, and the notification then has no tap
    // action.
    val pending = launch?.let {
      PendingIntent.getActivity(
        context,
        mac.hashCode(),
        it,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
      )
    }

    val notification = NotificationCompat.Builder(context, CHANNEL)
      .setSmallIcon(android.R.drawable.ic_dialog_alert)
      .setContentTitle("设备电量低")
      .setContentText("${deviceName} 电量 $battery%，请及时充电")
      .setAutoCancel(true)
      .setContentIntent(pending)
      .build()

    // The notification id is mac.hashCode(), the same value as the request code, so a new alert
    // for a device replaces its earlier one.
    manager.notify(mac.hashCode(), notification)
    prefs.edit().putLong("low_battery_at_$mac", now).apply()
  }

  private companion object {
    const val CHANNEL = "vellenex_device_alerts"
    const val LOW_BATTERY_THRESHOLD = 20
    const val REPEAT_WINDOW_MS = 12 * 60 * 60 * 1000L
    const val PREFS = "vellenex_device_ui"
  }
}
