/*
 * Holds one night's sleep total plus optional stage minutes, quality, wake count, start and end
 * times, and timed segments.
 */
package com.vellenex.app.domain

data class SleepStageBreakdown(
    val totalMinutes: Int,
    val deepMinutes: Int? = null,
    val lightMinutes: Int? = null,
    val remMinutes: Int? = null,
    val awakeMinutes: Int? = null,
    val quality: Int? = null,
    val wakeCount: Int? = null,
    val sleepStartMillis: Long? = null,
    val sleepEndMillis: Long? = null,
    val segments: List<SleepSegment> = emptyList(),
) {
    /**
     * True if any of the four stage durations is present; quality, wake count, times and segments
     * alone leave it false.
     */
    val hasStages: Boolean
        get() = deepMinutes != null || lightMinutes != null || remMinutes != null || awakeMinutes != null
}
