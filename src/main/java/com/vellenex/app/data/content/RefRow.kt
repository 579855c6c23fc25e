package com.vellenex.app.data.content

/** One row of a reference range with its scale and bands. */
data class RefRow(
    /** Optional label; empty when not set. */
    val label: String = "",
    val scaleMin: Double,
    val scaleMax: Double,
    val bands: List<RefBand>,
    val decimals: Int = 1,
)
