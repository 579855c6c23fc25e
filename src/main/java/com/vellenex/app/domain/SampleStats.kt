package com.vellenex.app.domain

/** 聚合统计。 */
data class SampleStats(
    val minValue: Double?,
    val maxValue: Double?,
    val avgValue: Double?,
    val count: Int,
)
