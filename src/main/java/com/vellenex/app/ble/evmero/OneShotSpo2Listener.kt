/*
 * Handles one blood oxygen measurement. While the device reports that it is still checking, only
 * progress events are sent. Once checking ends, a positive value is published as a result, the
 * adapter's last-valid time is stamped, SpO2 detection is stopped and done(true) is called.
 * Samples from this listener are marked as not vendor-derived.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.ISpo2hDataListener
import com.evmero.protocol.model.datas.Spo2hData
import java.time.Instant

/** 一次性测量：血氧。成功 → [VendorEvent.OneShotResult]。 */
internal class OneShotSpo2Listener(
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : ISpo2hDataListener {

    override fun onSpO2HADataChange(spo2HData: Spo2hData) {
        if (spo2HData.isChecking) {
            adapter.currentMac?.let {
                adapter.emit(VendorEvent.OneShotProgress(it, Metric.SPO2, spo2HData.checkingProgress))
            }
            return
        }
        val v = spo2HData.value
        // A non-positive value after checking has ended is ignored, so the measurement stays open
        // and done is not called.
        if (v <= 0) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it, Sample(Metric.SPO2, v.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = false),
                )
            )
        }
        VPOperateManager.getInstance().stopDetectSPO2H(adapter.writeResponse, this)
        done(true)
    }
}
