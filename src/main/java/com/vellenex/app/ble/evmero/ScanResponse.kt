/*
 * Reports each device found by a user scan as a Found event, skipping names refused by
 * isUnsupportedModel.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.ble.VendorEvent
import com.inuker.bluetooth.library.search.SearchResult
import com.inuker.bluetooth.library.search.response.SearchResponse

/** SDK 扫描响应：跳过不支持的设备型号，解析广播得 advModel。 */
internal class ScanResponse(private val adapter: EvmeroAdapter) : SearchResponse {
    override fun onSearchStarted() {}
    override fun onDeviceFounded(result: SearchResult) {
        val name = result.name?.trim().orEmpty()
        // Only the trimmed advertised name is checked here.
        if (adapter.isUnsupportedModel(name)) {
            adapter.log("跳过非 V80 设备：$name（当前版本仅支持 V80 戒指）")
            return
        }
        adapter.log("发现设备 mac=${result.address} name=$name rssi=${result.rssi}")
        // Blank names get a fixed placeholder; the model comes from parseModel, which returns
        // null.
        adapter.emit(
            VendorEvent.Found(
                ScannedDevice(
                    mac = result.address,
                    name = name.ifBlank { "V80 Ring" },
                    vendor = adapter.vendor,
                    model = result.scanRecord?.let { adapter.parseModel(it) },
                    rssi = result.rssi,
                )
            )
        )
    }
    override fun onSearchStopped() {}
    override fun onSearchCanceled() {}
}
