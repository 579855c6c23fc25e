/*
 * Per-type automatic measurement settings, holding a schedule and flags saying which parts may
 * change.
 */
package com.vellenex.app.ble

/**
 * The defaults give a disabled 30-minute interval over minutes 0 to 1439, which is the whole day.
 */
data class AutoMeasureConfig(
    val type: AutoMeasureType,
    val open: Boolean = false,
    val intervalMinutes: Int = 30,
    val startMinuteOfDay: Int = 0,
    val endMinuteOfDay: Int = 1439,
    val intervalModifiable: Boolean = true,
    val slotModifiable: Boolean = true,
    val stepUnit: Int = 1,
    val supportedStartMinute: Int = 0,
    val supportedEndMinute: Int = 1439,
)
