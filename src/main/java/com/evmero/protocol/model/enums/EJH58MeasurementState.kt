/*
 * Maps an active-measurement state value to its entry, with a fallback for unknown values.
 */
package com.evmero.protocol.model.enums

enum class EJH58MeasurementState(
    val value: Byte
     , val des: String) {
    ACTIVE_MEASUREMENT_REAL_TIME(0x01, "主动测量-实时传输"),
    ACTIVE_MEASUREMENT_BREAKPOINT(0x02, "主动测量-断点传输"),
    CLOSE_ACTIVE_MEASUREMENT(0x03, "关闭主动测量");

    companion object {
        fun fromValue(value: Int): EJH58MeasurementState {
            // Compares as Int, so 2 matches 0x02; any unmatched value, such as 0, falls back to
            // CLOSE_ACTIVE_MEASUREMENT instead of failing.
            return entries.firstOrNull { it.value.toInt() == value }?:CLOSE_ACTIVE_MEASUREMENT
        }
    }
}
