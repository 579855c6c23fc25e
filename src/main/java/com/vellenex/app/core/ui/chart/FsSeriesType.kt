package com.vellenex.app.core.ui.chart

/** How a [FsChartSeries] is rendered against the shared point axis. */
enum class FsSeriesType { Line, Bar }
