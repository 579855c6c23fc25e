package com.vellenex.app.core.design

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/** The hero gradient: jade washing down to a deeper jade. */
object FsGradient {
    /**
     * Top colour equals FsChartColors.jade. Each call builds a new Brush.
     */
    fun hero(): Brush = Brush.verticalGradient(
        listOf(Color(0xFF123A31), Color(0xFF0F322A)),
    )
}
