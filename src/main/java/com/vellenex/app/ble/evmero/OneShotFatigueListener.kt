/*
 * Runs one fatigue measurement in the same order as the breath rate listener: device state first,
 * then progress, then the final value. Any listed state, such as not worn, charging, busy or
 * another detection in progress, emits an Error carrying that state and calls done(false).
 * Otherwise progress is reported. A positive value with progress at 100 or more is published,
 * stamps the adapter's last-valid time, stops fatigue detection and calls done(true).
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IFatigueDataListener
import com.evmero.protocol.model.datas.FatigueData
import com.evmero.protocol.model.enums.EDeviceStatus
import java.time.Instant

/** 一次性测量：疲劳度。成功 → [VendorEvent.OneShotResult]。 */
internal class OneShotFatigueListener(
    private val adapter: EvmeroAdapter,
    private val done: (Boolean) -> Unit,
) : IFatigueDataListener {

    override fun onFatigueDataListener(fatigueData: FatigueData) {
        when (fatigueData.deviceState) {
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
                        "oneShot:${Metric.FATIGUE.code}",
                        "疲劳度测量中止：设备状态=${fatigueData.deviceState}",
                    )
                )
                done(false)
                return
            }
            else -> Unit
        }
        adapter.currentMac?.let { adapter.emit(VendorEvent.OneShotProgress(it, Metric.FATIGUE, fatigueData.progress)) }
        val v = fatigueData.value
        // A positive value reported before progress reaches 100 is dropped, so a reading of 3 at
        // progress 60 waits for a later callback.
        if (v <= 0 || fatigueData.progress < 100) return
        adapter.lastValidAt = Instant.now()
        adapter.currentMac?.let {
            adapter.emit(
                VendorEvent.OneShotResult(
                    it,
                    Sample(Metric.FATIGUE, v.toDouble(), Instant.now(), SampleOrigin.REALTIME, vendorDerived = true),
                )
            )
        }
        VPOperateManager.getInstance().stopDetectFatigue(adapter.writeResponse, this)
        done(true)
    }
}
