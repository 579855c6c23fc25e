/*
 * Immutable snapshot of a workout's type, timing, distance, steps, calories, pause flag and
 * points.
 */
package com.vellenex.app.domain

data class PhoneWorkoutState(
    val type: String,
    val startedAtMillis: Long,
    val elapsedSec: Int,
    val distanceM: Double,
    val steps: Int,
    val caloriesKcal: Double,
    val paused: Boolean,
    val points: List<GeoPoint>,
)
