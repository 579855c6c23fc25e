package com.vellenex.app.data.content

/**
 * Only note is nullable; a missing unit is the empty string instead.
 */
data class MetricReference(
    val rows: List<RefRow>,
    val legend: List<RefLegend>,
    val basis: String,
    val note: String? = null,
    // Empty when no unit applies.
    val unit: String = "",
    // True when the rows rank against the member's own baseline rather than
    // a population table.
    val personalBaseline: Boolean = false,
)
