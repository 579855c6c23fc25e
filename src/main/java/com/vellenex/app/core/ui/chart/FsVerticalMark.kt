package com.vellenex.app.core.ui.chart

import androidx.compose.ui.graphics.Color

/** A labelled vertical guide at a point label. */
data class FsVerticalMark(
    val atLabel: String,
    val color: Color,
    val text: String,
)
