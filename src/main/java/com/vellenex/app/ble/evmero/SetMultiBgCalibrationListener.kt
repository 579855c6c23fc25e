/*
 * Reports the result of writing the glucose multi-point calibration as a DeviceOpResult for this
 * mac, with ok set to true or false. done then receives the same boolean. Every other glucose
 * callback is left empty.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IBloodGlucoseChangeListener
import com.evmero.protocol.model.datas.MealInfo
import com.evmero.protocol.model.enums.EBloodGlucoseRiskLevel
import com.evmero.protocol.model.enums.EBloodGlucoseStatus

/** 设置血糖多点校准：写入成功/失败。 */
internal class SetMultiBgCalibrationListener(
    private val owner: EvmeroAdapter,
    private val mac: String,
    private val done: (Boolean) -> Unit,
) : IBloodGlucoseChangeListener {

    override fun onBGMultipleAdjustingSettingSuccess() {
        owner.emit(
            VendorEvent.DeviceOpResult(
                mac = mac,
                op = "bgMultiCalibration",
                ok = true,
                message = "血糖多点校准已保存",
            ),
        )
        // done runs after the result event has been emitted.
        done(true)
    }

    /**
     * Failure is also a DeviceOpResult with ok = false rather than an Error event, unlike the
     * read listener.
     */
    override fun onBGMultipleAdjustingSettingFailed() {
        owner.emit(
            VendorEvent.DeviceOpResult(
                mac = mac,
                op = "bgMultiCalibration",
                ok = false,
                message = "血糖多点校准保存失败",
            ),
        )
        // done(false) follows the failure event, so the caller is released on failure as well as
        // on success.
        done(false)
    }

    /**
     * Read callbacks share this interface but are ignored here, so a read result delivered to this
     * listener is dropped.
     */
    override fun onBloodGlucoseDetect(code: Int, value: Float, level: EBloodGlucoseRiskLevel?) {}
    override fun onBloodGlucoseStopDetect() {}
    override fun onDetectError(code: Int, status: EBloodGlucoseStatus?) {}
    override fun onBloodGlucoseAdjustingReadSuccess(open: Boolean, value: Float) {}
    override fun onBloodGlucoseAdjustingReadFailed() {}
    override fun onBloodGlucoseAdjustingSettingSuccess(open: Boolean, value: Float) {}
    override fun onBloodGlucoseAdjustingSettingFailed() {}
    override fun onBGMultipleAdjustingReadSuccess(
        open: Boolean,
        fasting: MealInfo?,
        beforeMeal: MealInfo?,
        afterMeal: MealInfo?,
    ) {}

    override fun onBGMultipleAdjustingReadFailed() {}

}
