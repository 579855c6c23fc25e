/*
 * Reads the glucose multi-point calibration back from the device and emits it as a
 * BgMultiCalibrationReceived event for this mac. On failure it emits an Error event instead, and
 * either way it then reports the outcome through done. Only the two multi-point read callbacks do
 * anything.
 */
package com.vellenex.app.ble.evmero

import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.ble.VendorEvent
import com.evmero.protocol.listener.data.IBloodGlucoseChangeListener
import com.evmero.protocol.model.datas.MealInfo
import com.evmero.protocol.model.enums.EBloodGlucoseRiskLevel
import com.evmero.protocol.model.enums.EBloodGlucoseStatus

/** 读血糖多点校准：回传空腹、餐前、餐后三档点位。 */
internal class ReadMultiBgCalibrationListener(
    private val adapter: EvmeroAdapter,
    private val mac: String,
    private val done: (Boolean) -> Unit,
) : IBloodGlucoseChangeListener {

    /**
     * The three device slots map by position: fasting becomes breakfast, beforeMeal becomes lunch
     * and afterMeal becomes dinner. Each slot may be null and is passed unchanged to
     * adapter.toBgMealPoint.
     */
    override fun onBGMultipleAdjustingReadSuccess(
        open: Boolean,
        fasting: MealInfo?,
        beforeMeal: MealInfo?,
        afterMeal: MealInfo?,
    ) {
        adapter.emit(
            VendorEvent.BgMultiCalibrationReceived(
                mac = mac,
                config = BgMultiCalibration(
                    open = open,
                    breakfast = adapter.toBgMealPoint(fasting),
                    lunch = adapter.toBgMealPoint(beforeMeal),
                    dinner = adapter.toBgMealPoint(afterMeal),
                ),
            ),
        )
        // done runs only after the event has been emitted, so the calibration reaches listeners
        // before the caller learns the read has finished.
        done(true)
    }

    override fun onBGMultipleAdjustingReadFailed() {
        // A failed read becomes an Error event tagged bgMultiCalibration, not a DeviceOpResult,
        // and is followed by done(false).
        adapter.emit(VendorEvent.Error(op = "bgMultiCalibration", message = "血糖多点校准读取失败"))
        done(false)
    }

    /**
     * Glucose detection, single-point calibration and setting callbacks are left empty, so any
     * such result sent to this listener is ignored.
     */
    override fun onBloodGlucoseDetect(code: Int, value: Float, level: EBloodGlucoseRiskLevel?) {}
    override fun onBloodGlucoseStopDetect() {}
    override fun onDetectError(code: Int, status: EBloodGlucoseStatus?) {}
    override fun onBloodGlucoseAdjustingReadSuccess(open: Boolean, value: Float) {}
    override fun onBloodGlucoseAdjustingReadFailed() {}
    override fun onBloodGlucoseAdjustingSettingSuccess(open: Boolean, value: Float) {}
    override fun onBloodGlucoseAdjustingSettingFailed() {}
    override fun onBGMultipleAdjustingSettingSuccess() {}
    override fun onBGMultipleAdjustingSettingFailed() {}

}
