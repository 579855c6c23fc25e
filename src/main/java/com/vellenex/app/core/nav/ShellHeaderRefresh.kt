/*
 * Reads the selected MAC when run is called and reports the result through the toast callback.
 */
package com.vellenex.app.core.nav

import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator

/**
 * 顶部「刷新」：
 *  - 总是刷新本机数据。
 *  - **已选设备**：再同步该设备的历史。
 */
internal class ShellHeaderRefresh(
    private val locator: ServiceLocator,
    private val selectedMac: State<String?>,
    private val toast: (String) -> Unit,
) {
    suspend fun run() {
        locator.liveMetrics.refreshNow()
        // Read once, so the sync and the toast message agree.
        val mac = selectedMac.value
        if (mac != null) locator.scheduler.syncNow(mac)
        // If either call throws, no toast appears.
        toast(if (mac == null) "已刷新本机数据" else "正在刷新并同步设备历史…")
    }
}
