package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IAutoMeasureSettingDataListener
import com.evmero.protocol.model.datas.AutoMeasureData
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Handles the device's reply to an auto-measure setting write. A data-change reply refreshes
 * owner.autoMeasureCache, and both the data-change and success replies then call
 * setAutoMeasureSettingEmitApplied with the shared applied flag, the requested setting and the
 * data that was sent. A failure reply only emits an Error labelled with the setting type.
 */
internal class SetAutoMeasureSettingListener(
    private val owner: EvmeroAdapter,
    private val applied: AtomicBoolean,
    private val setting: AutoMeasureConfig,
    private val autoMeasureData: AutoMeasureData,
) : IAutoMeasureSettingDataListener {

    override fun onSettingDataChange(data: MutableList<AutoMeasureData>?) {
        (data ?: emptyList()).forEach { item ->
            with(owner) { item.toUiType() }?.let { type: AutoMeasureType -> owner.autoMeasureCache[type] = item }
        }
        EvmeroAdapter.setAutoMeasureSettingEmitApplied(applied, owner, setting, autoMeasureData)
    }
    override fun onSettingDataChangeSuccess() {
        EvmeroAdapter.setAutoMeasureSettingEmitApplied(applied, owner, setting, autoMeasureData)
    }
    override fun onSettingDataChangeFail() {
        // Failure leaves both the cache and the applied flag untouched.
        owner.emit(
            VendorEvent.Error(
                op = "autoMeasure",
                message = setting.type.label + " 设置失败",
            ),
        )
    }

}
