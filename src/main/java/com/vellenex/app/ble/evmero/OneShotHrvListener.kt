/*
 * Listens to one app-started HRV detection and settles its queue slot through the shared flag. The
 * first positive value is emitted as a sample and ends the run.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IHrvDetectListener
import com.evmero.protocol.model.enums.HrvDetectState
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单次 HRV 侦听器：onHrvDetect>0 时收到结果 → done(true)。
 * fail 分支：busy/低电/佩戴不通过给出提示；非 progress 信号终态 → done(false)。
 * [onDetectStop]→ done(false)。
 * settled 保证 done 只回调一次。
 */
internal class OneShotHrvListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (Boolean) -> Unit,
) : IHrvDetectListener {
    override fun onHrvDetect(hrv: Int) {
        adapter.log("HRV 帧 value=$hrv")
        if (hrv > 0) {
            adapter.lastValidAt = Instant.now()
            adapter.currentMac?.let { mac ->
                adapter.emit(
                    VendorEvent.OneShotResult(
                        mac,
                        Sample(Metric.HRV, hrv.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                    )
                )
            }
            // Stops with this same listener, so a later onDetectStop finds the flag already set
            // and does nothing.
            VPOperateManager.getInstance().stopDetectHrv(adapter.writeResponse, this)
            if (settled.compareAndSet(false, true)) done(true)   // 出结果即收敛，不必等 onDetectStop
        }
    }

    override fun onDetectFailed(detectState: com.evmero.protocol.model.enums.HrvDetectState) {
        adapter.log("HRV 失败回调 state=$detectState(${detectState.des})")
        // Returns before touching the flag, so progress never ends the slot.
        if (detectState == HrvDetectState.PROGRESS) return  // progress 不是失败
        val why = when (detectState) {
            HrvDetectState.BUSY -> "设备忙（可能正在测量其它项目），请稍后重试"
            HrvDetectState.LOW_POWER -> "戒指电量过低：请充电后再测"
            HrvDetectState.WEAR_OFF -> "佩戴不通过：请把戒指戴好贴合并重试"
            else -> "HRV 测量失败：${detectState.des}"
        }
        // The error is emitted even when the slot has already settled.
        adapter.emit(VendorEvent.Error("oneShot:${Metric.HRV.code}", why))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onDetectStop() {
        adapter.log("HRV 停止回调")
        // A stop before any result completes the slot with false.
        if (settled.compareAndSet(false, true)) done(false)
    }
}
