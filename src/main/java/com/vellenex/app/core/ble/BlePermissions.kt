/*
 * Picks the BLE runtime permissions for the running Android version, then checks or requests them.
 * required chooses the set, and allGranted checks each entry. grantedOrRequest launches a request
 * only when any permission is missing.
 */
package com.vellenex.app.core.ble

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** BLE 扫描与连接所需的运行时权限。 */
object BlePermissions {

    fun required(): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        else
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)

    fun allGranted(context: Context): Boolean =
        required().all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /**
     * 已授权 → true（无需打开系统框）。
     * 未授权 → 触发 [launch]（宜绑定 rememberLauncherForActivityResult 的
     * RequestMultiplePermissions），返回 false。
     */
    fun grantedOrRequest(context: Context, launch: (Array<String>) -> Unit): Boolean {
        if (allGranted(context)) return true
        val perms = required().toTypedArray()
        launch(perms)
        // The outcome arrives later through the launcher, so false means only that a request was
        // started.
        return false
    }

    /** 向用户说明权限用途的文案。 */
    fun rationale(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            "扫描与连接设备需要「附近的设备」权限（蓝牙扫描/连接）。授权后仅用于发现并连接你的手环设备；不授权将无法扫描设备。"
        else
            "本系统版本扫描蓝牙设备需要「位置信息」权限（系统对 BLE 扫描的限制）。授权后仅用于发现附近设备；不授权将无法扫描设备。"
}
