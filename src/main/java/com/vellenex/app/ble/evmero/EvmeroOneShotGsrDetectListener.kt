/*
 * Relays one galvanic skin response measurement to the app. Progress is forwarded while a device
 * address is known, and a success with a positive snsActivation is emitted as a sample whose extra
 * JSON also carries the depression risk name. Failures and stops settle the attempt as
 * unsuccessful, and the shared settled flag lets only the first ending call done.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IGsrDetectListener
import com.evmero.protocol.model.datas.GsrDetectResult
import com.evmero.protocol.model.enums.GsrDetectAck
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 单次皮肤电（GSR）测量。对外量化值为 snsActivation，完整结果入 meta。 */
class EvmeroOneShotGsrDetectListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (ok: Boolean) -> Unit,
) : IGsrDetectListener {

    override fun onGsrDetectProgress(progress: Int) {
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.GSR, progress)) }
    }

    override fun onGsrDetectSuccess(result: GsrDetectResult) {
        val activation = result.snsActivation
        // A zero or negative activation is ignored without stopping or settling, which leaves the
        // outcome to a later callback.
        if (activation <= 0) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let { mac ->
            adapter.emit(
                VendorEvent.OneShotResult(
                    mac,
                    Sample(
                        Metric.GSR, activation.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true,
                        extraJson = adapter.vendorExtraJson(result, mapOf("depressionRisk" to result.depressionRisk.name)),
                    ),
                ),
            )
        }
        // The device is told to stop before done(true); a stop callback that arrives after the
        // flag is set changes nothing.
        VPOperateManager.getInstance().stopDetectGsr(adapter.writeResponse)
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onGsrDetectFailed(ack: GsrDetectAck) {
        adapter.emit(VendorEvent.Error("oneShot:${Metric.GSR.code}", "皮肤电测量失败：$ack"))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onGsrDetectStop() {
        if (settled.compareAndSet(false, true)) done(false)
    }
}
