package com.vellenex.app.core.ui.chart

/** Which y-axis a series belongs to. */
enum class FsChartAxis { Left, Right }
