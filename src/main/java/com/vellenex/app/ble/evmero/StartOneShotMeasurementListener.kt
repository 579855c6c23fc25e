/*
 * Runs a single heart-rate measurement and stops it at the first decisive heart frame. A wear
 * error or low battery ends it as a failure, emitting an Error and calling done(false). The first
 * frame with a positive value ends it as a success, emitting a OneShotResult and calling
 * done(true). Both paths stop detection through VPOperateManager. The settled flag, passed in by
 * the caller, makes sure only one outcome runs; later frames are only logged.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.Sample
import com.vellenex.app.domain.SampleOrigin
import com.evmero.protocol.VPOperateManager
import com.evmero.protocol.listener.data.IHeartDataListener
import com.evmero.protocol.model.datas.HeartData
import com.evmero.protocol.model.enums.EHeartStatus
import java.time.Instant
import java.util.concurrent.atomic.AtomicBoolean

/** 单次心率测量：收到有效数据即成功收束，佩戴不通过或电量过低即失败收束。 */
internal class StartOneShotMeasurementListener(
    private val owner: EvmeroAdapter,
    private val settled: AtomicBoolean,
    private val done: (Boolean) -> Unit,
) : IHeartDataListener {

    override fun onDataChange(heartData: HeartData) {
        val status = heartData.heartStatus
        val value = heartData.data
        owner.log("心率帧 status=$status value=$value")
        when (status) {
            EHeartStatus.STATE_HEART_WEAR_ERROR -> {
                // compareAndSet lets only the first frame that settles emit, stop detection and
                // call done; repeated error frames do nothing more.
                if (settled.compareAndSet(false, true)) {
                    owner.emit(
                        VendorEvent.Error(
                            op = "oneShot:hr",
                            message = "佩戴不通过：请把戒指戴好贴合并重试"
                        )
                    )
                    VPOperateManager.getInstance().stopDetectHeart(owner.writeResponse)
                    done(false)
                }
                // The return happens whether or not this frame settled, so an error frame never
                // produces a sample even if it carries a value.
                return
            }
            EHeartStatus.STATE_LOW_BATTERY -> {
                if (settled.compareAndSet(false, true)) {
                    owner.emit(
                        VendorEvent.Error(
                            op = "oneShot:hr",
                            message = "戒指电量过低：请充电后再测"
                        )
                    )
                    VPOperateManager.getInstance().stopDetectHeart(owner.writeResponse)
                    done(false)
                }
                return
            }

            else -> {}
        }
        // The value is tested before settled is changed, so frames with value 0 leave the flag
        // false and the measurement keeps waiting for the next frame.
        if (value > 0 && settled.compareAndSet(false, true)) {
            owner.lastValidAt = Instant.now()
            // Without a currentMac no result is emitted, but detection is still stopped and
            // done(true) still runs.
            owner.currentMac?.let { mac ->
                owner.emit(
                    VendorEvent.OneShotResult(
                        mac,
                        Sample(Metric.HEART_RATE, value.toDouble(), Instant.now(), SampleOrigin.REALTIME, false)
                    )
                )
            }
            VPOperateManager.getInstance().stopDetectHeart(owner.writeResponse)
            done(true)
        }
    }

}
