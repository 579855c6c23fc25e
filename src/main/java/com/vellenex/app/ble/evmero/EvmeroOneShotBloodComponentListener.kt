/*
 * Turns the callbacks of one blood component detection into app events. Progress ticks become
 * OneShotProgress, a completed result with a positive uric acid value becomes a OneShotResult
 * sample, and failures become Error events. The shared settled flag is swapped from false to true
 * exactly once, so done fires at most once, and with true only for a valid result.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IBloodComponentDetectListener
import com.evmero.protocol.model.datas.BloodComponent
import com.evmero.protocol.model.enums.EBloodComponentDetectState
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 单次血液成分测量。量化尿酸（μmol/L），完整结果入 meta。 */
class EvmeroOneShotBloodComponentListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (ok: Boolean) -> Unit,
) : IBloodComponentDetectListener {

    override fun onDetecting(progress: Int, component: BloodComponent) {
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.BLOOD_COMPONENT, progress)) }
    }

    override fun onDetectComplete(component: BloodComponent) {
        val uric = component.uricAcid
        // A non-positive uric acid value returns without stopping or settling, so the measurement
        // stays open for a later callback or a stop.
        if (uric <= 0f) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let { mac ->
            adapter.emit(
                VendorEvent.OneShotResult(
                    mac,
                    Sample(
                        Metric.BLOOD_COMPONENT, adapter.uricAcidUmol(uric), Instant.now(), SampleOrigin.REALTIME,
                        vendorDerived = true, extraJson = adapter.bloodComponentExtra(component),
                    ),
                ),
            )
        }
        VPOperateManager.getInstance().stopDetectBloodComponent(adapter.writeResponse)
        // An onDetectStop that arrives after this swap finds the flag already set and does not
        // report a second, failing outcome.
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onDetectFailed(state: EBloodComponentDetectState) {
        adapter.emit(VendorEvent.Error("oneShot:${Metric.BLOOD_COMPONENT.code}", "血液成分测量失败：$state"))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onDetectStop() {
        if (settled.compareAndSet(false, true)) done(false)
    }
}
