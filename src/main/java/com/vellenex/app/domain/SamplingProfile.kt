/*
 * Holds per-vital sampling switches and intervals. Construction, including copy(), throws
 * IllegalArgumentException unless both the heart-rate and temperature intervals are exactly 30 or
 * 60.
 */
package com.vellenex.app.domain

/** 心率/体温按间隔（30/60 分钟）；其余生命体征按开关。 */
data class SamplingProfile(
    val hrIntervalMin: Int,   // 30 / 60
    val tempIntervalMin: Int, // 30 / 60
    val hrEnabled: Boolean,
    val tempEnabled: Boolean,
    val spo2Enabled: Boolean,
    val hrvEnabled: Boolean,
    val pressureEnabled: Boolean,
    val bloodSugarEnabled: Boolean,
    val bpEnabled: Boolean,
) {
    init {
        require(hrIntervalMin in setOf(30, 60)) { "心率监测间隔仅允许 30/60 分钟（docs/02 §3.3）" }
        require(tempIntervalMin in setOf(30, 60)) { "体温监测间隔仅允许 30/60 分钟（docs/02 §3.3）" }
    }
}
