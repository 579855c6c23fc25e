package com.vellenex.app.core.ui.chart

import androidx.compose.ui.graphics.Color

/**
 * A filled band drawn between two per-point series.
 */
data class FsChartBand(
    val upper: List<Float?>,
    val lower: List<Float?>,
    val color: Color,
)
