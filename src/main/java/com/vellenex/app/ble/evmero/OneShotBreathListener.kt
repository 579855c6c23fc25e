/*
 * Runs one breath rate measurement and ends it on either a blocking device state or a completed
 * value. Each callback checks the reported device state first. If the band is not worn, the charge
 * is low, it is charging, it is busy or another detection is running, the listener emits an Error
 * naming that state and calls done(false). Otherwise it reports progress, and only a positive
 * value at progress 100 or more is emitted before detection is stopped and done(true) is called.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IBreathDataListener
import com.evmero.protocol.model.datas.BreathData
import com.evmero.protocol.model.enums.EDeviceStatus
import java.time.Instant

/** 一次性测量：呼吸率。成功 → [VendorEvent.OneShotResult]。 */
internal class OneShotBreathListener(
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : IBreathDataListener {

    override fun onDataChange(breathData: BreathData) {
        // The state check runs before any progress event, so a callback that aborts sends no
        // progress for that update.
        when (breathData.deviceStateEnum) {
            EDeviceStatus.UNPASS_WEAR,
            EDeviceStatus.CHARG_LOW,
            EDeviceStatus.CHARGING,
            EDeviceStatus.BUSY,
            EDeviceStatus.DETECT_HEART,
            EDeviceStatus.DETECT_FTG,
            EDeviceStatus.DETECT_BP,
            EDeviceStatus.DETECT_PPG,
            EDeviceStatus.DETECT_AUTO_FIVE,
            EDeviceStatus.DETECT_SP,
            -> {
                adapter.emit(
                    VendorEvent.Error(
                        "oneShot:${Metric.BREATH_RATE.code}",
                        "呼吸率测量中止：设备状态=${breathData.deviceStateEnum}",
                    )
                )
                done(false)
                return
            }
            else -> Unit
        }
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.BREATH_RATE, breathData.progressValue)) }
        val v = breathData.value
        // Both conditions must hold. A value of 15 at progress 80 is skipped, and so is a value of
        // 0 at progress 100.
        if (v <= 0 || breathData.progressValue < 100) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it, Sample(Metric.BREATH_RATE, v.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                )
            )
        }
        VPOperateManager.getInstance().stopDetectBreath(adapter.writeResponse, this)
        done(true)
    }
}
