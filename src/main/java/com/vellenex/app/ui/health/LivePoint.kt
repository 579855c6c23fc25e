package com.vellenex.app.ui.health

/**
 * 实时采样点。
 *
 * [mac] 为采样来源设备，未知时为空。
 */
data class LivePoint(
    val value: Float,
    val atMillis: Long,
    val mac: String = "",
    val vendorDerived: Boolean = false,
    val origin: String = "",
    val algorithmVersion: String? = null,
    val qualityCode: String = "good",
)
