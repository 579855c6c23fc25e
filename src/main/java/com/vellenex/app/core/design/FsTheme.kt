package com.vellenex.app.core.design

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance

/** Design tokens; [colors] reads the palette provided to the composition. */
object FsTheme {
    val colors: FsPalette
        @Composable @ReadOnlyComposable get() = LocalFsPalette.current
    val type: FsType = FsType
    val shape: FsShape = FsShape
    val space: FsSpace = FsSpace
    val elevation: FsElevation = FsElevation
    val chart: FsChartColors = FsChartColors
}

/** Page background: flat paper with no decorative gradient. */
@Composable
fun fsPageBackground(): Brush = LocalFsPalette.current.let {
    // Both stops are the same color, giving a solid fill where a Brush is required.
    Brush.verticalGradient(listOf(it.paper, it.paper))
}

/**
 * Adjusts chart colors on a dark surface: dark colors are lightened toward
 * white, very bright ones are slightly darkened. Unchanged on light surfaces.
 */
@Composable
fun fsChartColor(color: Color): Color {
    val palette = LocalFsPalette.current
    // Dark is inferred from paper luminance rather than a flag, so any provided palette with paper
    // below 0.5 gets adjusted chart colors.
    val isDark = palette.paper.luminance() < 0.5f
    if (!isDark) return color

    val luminance = color.luminance()
    return when {
        // Dark colors move 55% toward white; colors with luminance from 0.35 to 0.75 pass through
        // unchanged.
        luminance < 0.35f -> lerp(color, Color.White, 0.55f)
        luminance > 0.75f -> lerp(color, Color.Black, 0.20f)
        else -> color
    }
}
