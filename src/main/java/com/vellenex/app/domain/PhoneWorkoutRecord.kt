package com.vellenex.app.domain

/**
 * 手机 GPS 户外跑记录。
 */
data class PhoneWorkoutRecord(
    val type: String,
    val startedAtMillis: Long,
    val durationSec: Int,
    val distanceM: Double,
    val steps: Int,
    val caloriesKcal: Double,
    val points: List<GeoPoint>
)
