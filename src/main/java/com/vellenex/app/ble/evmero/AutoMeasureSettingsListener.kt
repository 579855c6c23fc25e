/*
 * Keeps the adapter's per-type auto-measure cache matched to the latest list the device reports.
 * It emits that list, mapped to AutoMeasureConfig, for the current MAC, and turns a read failure
 * into an error event.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IAutoMeasureSettingDataListener
import com.evmero.protocol.model.datas.AutoMeasureData

/**
 * 自动测量设置监听：收到列表 → 按类型缓存 + 映射 [AutoMeasureConfig] 发射。
 */
internal class AutoMeasureSettingsListener(
    private val adapter: EvmeroAdapter,
) : IAutoMeasureSettingDataListener {

    override fun onSettingDataChange(data: List<AutoMeasureData>?) {
        val list = data.orEmpty()
        // Clearing first drops types missing from the new list. A repeated type keeps its last
        // entry, and items whose UI type is null are left out.
        adapter.autoMeasureCache.clear()
        for (d in list) {
            val type = with(adapter) { d.toUiType() }
            if (type != null) adapter.autoMeasureCache[type] = d
        }
        val configs = list.mapNotNull { with(adapter) { it.toAutoMeasureConfig() } }
        adapter.currentMac?.let {
            adapter.emit(VendorEvent.AutoMeasureSettingsReceived(it, configs))
        }
    }

    override fun onSettingDataChangeFail() {
        adapter.emit(VendorEvent.Error("autoMeasure", "读取自动测量设置失败"))
    }

    override fun onSettingDataChangeSuccess() {}
}
