/*
 * Handles a one-shot blood pressure measurement and turns the device's final reading into separate
 * systolic and diastolic samples. Each data callback first reports progress under the systolic
 * metric and then waits until the reading is complete. The pair is then checked with the adapter's
 * validBpPair. A rejected pair emits an Error, stops detection and calls done(false). An accepted
 * pair updates the adapter's last-valid time, emits two results and calls done(true).
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IBPDetectDataListener
import com.evmero.protocol.model.datas.BpData
import com.evmero.protocol.model.enums.EBPDetectModel
import java.time.Instant

/** 一次性测量：血压（仅接受通过 [EvmeroAdapter.validBpPair] 校验的收缩压/舒张压完成态）。 */
internal class OneShotBloodPressureListener(
    private val adapter: EvmeroAdapter,
    private val model: EBPDetectModel,
    private val done: (Boolean) -> Unit,
) : IBPDetectDataListener {

    override fun onDataChange(bpData: BpData) {
        adapter.currentMac?.let {
            adapter.emit(VendorEvent.OneShotProgress(it, Metric.BLOOD_PRESSURE_SYS, bpData.progress))
        }
        // Only readings that carry progress are held back below 100. A reading without progress
        // counts as final at once, so isHaveProgress false with progress 40 still goes on to
        // validation.
        if (bpData.isHaveProgress && bpData.progress < 100) return
        if (!adapter.validBpPair(bpData.highPressure, bpData.lowPressure)) {
            // 回执异常：停止测量，并提示用户静息后重测。
            adapter.emit(
                VendorEvent.Error(
                    "oneShot:${Metric.BLOOD_PRESSURE_SYS.code}",
                    "血压回执异常（${bpData.highPressure}/${bpData.lowPressure} mmHg）：请静息 5 分钟后重测",
                ),
            )
            VPOperateManager.getInstance().stopDetectBP(adapter.writeResponse, model)
            done(false)
            return
        }
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it, Sample(Metric.BLOOD_PRESSURE_SYS, bpData.highPressure.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                )
            )
            adapter.emit(
                VendorEvent.OneShotResult(
                    it, Sample(Metric.BLOOD_PRESSURE_DIA, bpData.lowPressure.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                )
            )
        }
        VPOperateManager.getInstance().stopDetectBP(adapter.writeResponse, model)
        done(true)
    }
}
