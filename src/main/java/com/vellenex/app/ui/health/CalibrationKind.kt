/*
 * Calibration types, each carrying the title text shown for it.
 */
package com.vellenex.app.ui.health

enum class CalibrationKind(val title: String) {
    BloodPressure("血压校准"),
    BloodGlucose("血糖校准"),
    BloodComponent("血液成分校准"),
}
