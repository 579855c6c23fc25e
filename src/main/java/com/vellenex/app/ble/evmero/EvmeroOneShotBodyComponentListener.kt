/*
 * Drives one body composition measurement. Each progress callback is logged and forwarded, and a
 * run of lead-off readings aborts the measurement early. A success with a positive body fat rate
 * is emitted as a sample, and failures are turned into user-facing messages. Every ending path
 * goes through the shared settled flag, so done runs only for the first outcome.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IBodyComponentDetectListener
import com.evmero.protocol.model.datas.BodyComponent
import com.evmero.protocol.model.enums.DetectState
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 单次体成分测量。量化体脂率，完整结果入 meta；
 *  脱落判定：连续 4 次导联状态=1 → stopDetectBodyComponent() 主动停测。 */
class EvmeroOneShotBodyComponentListener(
    private val adapter: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (ok: Boolean) -> Unit,
) : IBodyComponentDetectListener {

    /**
     * Counts consecutive progress calls with lead state 1, and any other state resets it, so the
     * states 1,1,0,1,1,1,1 reach 4 only on the seventh call.
     */
    private var leadOffStreak = 0
    override fun onDetecting(progress: Int, leadState: Int) {
        leadOffStreak = if (leadState == 1) leadOffStreak + 1 else 0
        adapter.log("身体成分进度=$progress 导联=${if (leadState == 1) "脱落($leadOffStreak)" else "通过"}")
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.BODY_COMPOSITION, progress)) }
        // The flag swap makes the abort happen once; later lead-off calls keep raising the count
        // but skip this block.
        if (leadOffStreak >= 4 && settled.compareAndSet(false, true)) {
            adapter.log("身体成分：导联连续脱落 4 次，按 apidoc 主动停测")
            // runCatching keeps a throwing stop call from skipping the error event and done(false)
            // below.
            runCatching { VPOperateManager.getInstance().stopDetectBodyComponent(adapter.writeResponse) }
            adapter.emit(
                VendorEvent.Error(
                    "oneShot:${Metric.BODY_COMPOSITION.code}",
                    "身体成分测量中断：导联脱落。请两指捏住戒指两侧电极并保持稳定后重测",
                ),
            )
            done(false)
        }
    }

    override fun onDetectSuccess(component: BodyComponent) {
        val fat = component.bodyFatRate
        adapter.log(
            "身体成分原始：BMI=${component.bmi} 体脂=${component.bodyFatRate} 脂肪量=${component.fatRate} " +
                "肌肉量=${component.muscleMass} 体水=${component.bodyWater} 骨量=${component.boneMass}",
        )
        // The raw values are logged first, so a zero body fat result is still visible; it then
        // returns without stopping or settling.
        if (fat <= 0f) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let { mac ->
            adapter.emit(
                VendorEvent.OneShotResult(
                    mac,
                    Sample(Metric.BODY_COMPOSITION, fat.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true,
                        extraJson = adapter.bodyComponentExtra(component)),
                ),
            )
        }
        VPOperateManager.getInstance().stopDetectBodyComponent(adapter.writeResponse)
        if (settled.compareAndSet(false, true)) done(true)
    }

    override fun onDetectFailed(state: DetectState) {
        // Only BUSY and LOW_POWER get specific hints; every other state gets the electrode-contact
        // message.
        val why = when (state) {
            DetectState.BUSY -> "设备正忙，请稍后重测"
            DetectState.LOW_POWER -> "设备电量不足，充电后再测"
            else -> "设备未生成结果（多为电极接触不稳，请两指捏住戒指两侧重测）"
        }
        adapter.log("身体成分失败：$state（导联脱落次数=$leadOffStreak）")
        adapter.emit(VendorEvent.Error("oneShot:${Metric.BODY_COMPOSITION.code}", "身体成分测量失败：$why"))
        if (settled.compareAndSet(false, true)) done(false)
    }

    override fun onDetectStop() {
        if (settled.compareAndSet(false, true)) done(false)
    }
}
