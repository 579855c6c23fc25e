/*
 * Reports one pressure measurement. Progress is forwarded while a device address is known, the
 * first positive value is emitted as a sample before detection is stopped, and a failure or stop
 * reports an unsuccessful end. The settled flag is compare-and-set, so done runs once even when
 * several ending callbacks arrive.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IPressureDetectListener
import com.evmero.protocol.model.enums.PressureDetectState
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 单次压力测量。得到有效值后主动调用 stopDetectPressure 停测。 */
class EvmeroOneShotPressureListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (ok: Boolean) -> Unit,
) : IPressureDetectListener {

    override fun onDetecting(progress: Int) {
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.PRESSURE, progress)) }
    }

    override fun onDetectSuccess(value: Int) {
        // A non-positive value leaves the measurement running and unsettled.
        if (value <= 0) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let { mac ->
            adapter.emit(VendorEvent.OneShotResult(mac, Sample(Metric.PRESSURE, value.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true)))
        }
        VPOperateManager.getInstance().stopDetectPressure(adapter.writeResponse)
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onDetectFailed(state: PressureDetectState) {
        // The error key is built from the metric code, so it has the same oneShot:code form the
        // other measurement listeners use.
        adapter.emit(VendorEvent.Error("oneShot:${Metric.PRESSURE.code}", "压力测量失败：$state"))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onDetectStop() {
        if (settled.compareAndSet(false, true)) done(false)
    }
}
