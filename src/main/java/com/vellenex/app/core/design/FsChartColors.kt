/*
 * Holds fixed Compose chart colours in one singleton, with jadeAlpha deriving translucent variants
 * of jade.
 */
package com.vellenex.app.core.design

import androidx.compose.ui.graphics.Color

/**
 * Colours for chart series, marks and accent text.
 */
object FsChartColors {
    val jade = Color(0xFF123A31)
    val jadeDeep = Color(0xFF0B2A23)
    val jadeMid = Color(0xFF5F8577)
    val jadeLight = Color(0xFFB9C8BC)
    val jadePale = Color(0xFFDCE3D8)
    val jadeHair = Color(0xFF7D8A72)
    /**
     * Same ARGB value as jadePale.
     */
    val jadeSoft = Color(0xFFDCE3D8)
    val jadeMute = Color(0xFF6E7A69)
    val gold = Color(0xFFA87830)
    val goldDeep = Color(0xFF8A6127)
    val ink = Color(0xFF191B17)
    val inkFaint = Color(0xFF5E6259)
    val info = Color(0xFF526A74)
    val risk = Color(0xFFB2674B)
    /**
     * Same ARGB value as gold.
     */
    val seriesWarn = Color(0xFFA87830)
    val seriesPurple = Color(0xFF7A4FB0)

    /**
     * Keeps jade's RGB and replaces only alpha, so jadeAlpha(0.5f) gives half-opaque jade.
     */
    fun jadeAlpha(alpha: Float) = jade.copy(alpha = alpha)
}
