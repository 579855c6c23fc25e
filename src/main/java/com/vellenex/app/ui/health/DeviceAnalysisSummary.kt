package com.vellenex.app.ui.health

/** Summary of one device's samples: count, average, min/max, latest value and its time, and how many
 * rows were measured versus derived. */
internal data class DeviceAnalysisSummary(
    val count: Int,
    val avg: Double,
    val min: Double,
    val max: Double,
    val latest: Double,
    val latestAt: Long,
    val measured: Int,
    val derived: Int,
)
