package com.vellenex.app.ble

/** 一条运动记录。 */
data class SportRecordItem(
    val startEpochSec: Long,
    val durationSec: Int,
    val typeName: String,
    val steps: Long,
    val distanceM: Long,
    val calorie: Long,
    val avgHr: Int,
    val hrSamples: List<Int> = emptyList(),
    val paceSecPerKm: List<Int> = emptyList(),
    val aerobicSec: Int = 0,
)
