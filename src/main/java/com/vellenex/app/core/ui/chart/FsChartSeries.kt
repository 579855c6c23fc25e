package com.vellenex.app.core.ui.chart

import androidx.compose.ui.graphics.Color

/** A named series of per-point values. */
data class FsChartSeries(
    val name: String,
    val values: List<Float?>,
    val color: Color,
    val type: FsSeriesType = FsSeriesType.Line,
    /** Y-axis this series is plotted against. */
    val axis: FsChartAxis = FsChartAxis.Left,
    /** Fills the area under a Line series. */
    val area: Boolean = false,
    /** Max width of an individual Bar bar, in dp. */
    val barMaxWidthDp: Int = 18,
)
