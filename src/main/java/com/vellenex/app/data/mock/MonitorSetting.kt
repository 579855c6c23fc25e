/*
 * Immutable settings for monitoring one metric; calibration is optional and is null when not
 * given.
 */
package com.vellenex.app.data.mock

data class MonitorSetting(
    val key: MetricKey,
    val name: String,
    val autoEnabled: Boolean,
    val window: String,
    val intervalMin: Int,
    val intervalLocked: Boolean,
    val calibration: Calibration? = null,
)
