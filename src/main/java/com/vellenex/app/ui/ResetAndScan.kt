/*
 * Resets Bluetooth through the domain, waits, then starts a scan with onScanClick, writing its
 * error, scanning and permission-denied results into the caller's state holders.
 */
package com.vellenex.app.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.vellenex.app.domain.DeviceDomain
import kotlinx.coroutines.delay

/** 重置蓝牙，稍等片刻后重新发起扫描。 */
internal suspend fun resetAndScan(context: Context, realError: MutableState<String?>, permLauncher: ManagedActivityResultLauncher<Array<String>, Map<String, Boolean>>, domain: DeviceDomain, permDenied: MutableState<Boolean>, realScanning: MutableState<Boolean>) {
    domain.resetBle()
    // Waits 1.2 seconds between the reset and the new scan.
    delay(1200L)
    onScanClick(context, permLauncher, domain, { realError.value = it }, { realScanning.value = it }, { permDenied.value = it })
}
