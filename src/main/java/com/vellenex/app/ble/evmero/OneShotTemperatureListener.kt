/*
 * Handles one body temperature measurement. Every callback reports progress. The first positive
 * raw reading is converted by the adapter's temperatureCelsius and published, after which the
 * adapter's last-valid time is updated, temperature detection is stopped and done(true) is called.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.ITemptureDetectDataListener
import com.evmero.protocol.model.datas.TemptureDetectData
import java.time.Instant

/** 一次性测量：体温（经 [EvmeroAdapter.temperatureCelsius] 换算）。成功 → [VendorEvent.OneShotResult]。 */
internal class OneShotTemperatureListener(
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : ITemptureDetectDataListener {

    override fun onDataChange(temptureDetectData: TemptureDetectData) {
        adapter.currentMac?.let {
            adapter.emit(VendorEvent.OneShotProgress(it, Metric.TEMPERATURE, temptureDetectData.progress))
        }
        val v = temptureDetectData.tempture
        // Completion depends on the value alone, not on progress, so a positive reading at any
        // progress ends the measurement.
        if (v <= 0f) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it,
                    Sample(Metric.TEMPERATURE, adapter.temperatureCelsius(v.toDouble()), Instant.now(), SampleOrigin.REALTIME, vendorDerived = false),
                )
            )
        }
        VPOperateManager.getInstance().stopDetectTempture(adapter.writeResponse, this)
        done(true)
    }
}
