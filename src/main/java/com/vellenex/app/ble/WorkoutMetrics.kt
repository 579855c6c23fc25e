package com.vellenex.app.ble

/**
 * Workout metrics: duration, steps, distance, calories and heart rate.
 */
data class WorkoutMetrics(
    val durationSec: Int    = 0,
    val steps: Int          = 0,
    val distanceM: Int      = 0,        // metres
    val caloriesKcal: Double = 0.0,
    val heartRate: Int?     = null,     // null = no heart rate value
)
