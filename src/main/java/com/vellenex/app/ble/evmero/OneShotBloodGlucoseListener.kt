/*
 * Handles the callbacks from a single blood glucose measurement. Each detect callback first
 * reports progress for the connected device. The first positive reading is converted by the
 * adapter and published as a result, after which the listener stamps the adapter's last-valid
 * time, stops detection and calls done(true). A detect error emits an Error keyed by the metric
 * code and calls done(false).
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.AbsBloodGlucoseChangeListener
import com.evmero.protocol.model.enums.EBloodGlucoseRiskLevel
import com.evmero.protocol.model.enums.EBloodGlucoseStatus
import java.time.Instant

/** 一次性测量：血糖。成功 → [VendorEvent.OneShotResult]；错误 → [VendorEvent.Error]。 */
internal class OneShotBloodGlucoseListener(
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : AbsBloodGlucoseChangeListener() {

    override fun onBloodGlucoseDetect(progress: Int, bloodGlucose: Float, riskLevel: EBloodGlucoseRiskLevel) {
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.BLOOD_SUGAR, progress)) }
        // A zero or negative reading means there is no value yet, so progress is still reported
        // but the measurement keeps running.
        if (bloodGlucose <= 0f) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it,
                    Sample(Metric.BLOOD_SUGAR, adapter.bloodGlucoseMmol(bloodGlucose), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                )
            )
        }
        VPOperateManager.getInstance().stopBloodGlucoseDetect(adapter.writeResponse, this)
        done(true)
    }

    override fun onDetectError(opt: Int, status: EBloodGlucoseStatus) {
        adapter.emit(VendorEvent.Error("oneShot:${Metric.BLOOD_SUGAR.code}", "血糖测量失败 opt=$opt status=$status"))
        done(false)
    }
}
