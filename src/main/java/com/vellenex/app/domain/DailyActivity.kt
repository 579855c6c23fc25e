package com.vellenex.app.domain

import java.time.LocalDate

/**
 * Activity totals for one day, with its time slots.
 */
data class DailyActivity(
    val date: LocalDate,
    val steps: Int,
    val distanceM: Double,
    val caloriesKcal: Double,
    val slots: List<ActivitySlot> = emptyList(),
)
