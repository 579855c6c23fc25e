/*
 * Holds one night's sleep: its date, start and end instants, total minutes, optional stage
 * minutes, quality, wake count and segments, which default to an empty list.
 */
package com.vellenex.app.domain

import java.time.Instant
import java.time.LocalDate

data class SleepNight(
    val date: LocalDate,
    val sleepStart: Instant,
    val sleepEnd: Instant,
    val totalMinutes: Int,
    val deepMinutes: Int?,
    val lightMinutes: Int?,
    val remMinutes: Int?,
    val awakeMinutes: Int?,
    val quality: Int? = null,
    val wakeCount: Int? = null,
    val segments: List<SleepSegment> = emptyList(),
)
