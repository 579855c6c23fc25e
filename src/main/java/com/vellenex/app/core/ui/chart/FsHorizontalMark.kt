package com.vellenex.app.core.ui.chart

import androidx.compose.ui.graphics.Color

/** A labelled horizontal guide line at a y value. */
data class FsHorizontalMark(
    val at: Float,
    val color: Color,
    val text: String,
)
