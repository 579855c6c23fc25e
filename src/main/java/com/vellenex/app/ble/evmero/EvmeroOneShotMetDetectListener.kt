/*
 * Handles one MET measurement in which a single callback carries both progress and value. Every
 * call is logged and reported as progress, and the first call with a positive value becomes a
 * sample, stops detection and settles as a success. Failures map known device states to messages,
 * and any ending settles the shared flag only once.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IMetDetectListener
import com.evmero.protocol.model.enums.MetDetectState
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次梅脱（MET）测量。对外量化值使用 value。
 */
class EvmeroOneShotMetDetectListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (ok: Boolean) -> Unit,
) : IMetDetectListener {

    override fun onMetDetect(progress: Int, value: Float) {
        adapter.log("DBG onMetDetect progress=$progress value=$value")
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.MET, progress)) }
        // Progress calls with value 0 return here, so a run such as (30, 0), (60, 0), (100, 1.2)
        // emits three progress events and one 1.2 sample.
        if (value <= 0f) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let { mac ->
            adapter.emit(VendorEvent.OneShotResult(mac, Sample(Metric.MET, value.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true)))
        }
        VPOperateManager.getInstance().stopDetectMet(adapter.writeResponse)
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onDetectFailed(state: MetDetectState?) {
        adapter.log("DBG onDetectFailed(MET) state=$state")
        val reason = when (state) {
            MetDetectState.WEAR_OFF -> "梅脱测量失败：未检测到佩戴，请贴合佩戴后重试"
            MetDetectState.LOW_POWER -> "梅脱测量失败：设备电量过低"
            MetDetectState.BUSY -> "梅脱测量失败：设备正在执行其他测量"
            else -> "梅脱测量失败：设备状态=${state?.des}"
        }
        adapter.emit(VendorEvent.Error("oneShot:${Metric.MET.code}", reason))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onDetectStop() {
        adapter.log("DBG onDetectStop(MET)")
        if (settled.compareAndSet(false, true)) done(false)
    }
}
