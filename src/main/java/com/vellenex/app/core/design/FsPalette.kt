package com.vellenex.app.core.design

import androidx.compose.ui.graphics.Color

/**
 * The immutable set of colour roles used by the app.
 */
data class FsPalette(
    // ── Brand & accent ───────────────────────────────────────────────────
    val brand: Color,
    val brandDark: Color,
    val brandDeep: Color,
    val brandSoft: Color,
    val brandMute: Color,
    val brandTint: Color,
    val gold: Color,
    val goldDeep: Color,
    val goldSoft: Color,

    // ── Surfaces ─────────────────────────────────────────────────────────
    val paper: Color,
    val card: Color,
    val cardAlt: Color,
    val ink: Color,
    val inkFaint: Color,
    val hairline: Color,
    val divider: Color,
    val controlBg: Color,
    val glassBg: Color,
    val glassBorder: Color,

    // ── Status ───────────────────────────────────────────────────────────
    val success: Color,
    val warn: Color,
    val risk: Color,
    val info: Color,

    // ── Status soft washes ───────────────────────────────────────────────
    val successSoft: Color,
    val warnSoft: Color,
    val riskSoft: Color,
    val infoSoft: Color,

    /** Text drawn on brand-coloured surfaces. */
    val onBrandText: Color,

    /** Scrim colour. */
    val scrim: Color,

    // ── Accents named by single screens ─────────────────────────────────
    /** Deep green for icons on paper. */
    val forest: Color,
    /** Text/ink of the "ok" (foundation enabled) state. */
    val okInk: Color,
    /** Warm cream for text on hero surfaces. */
    val cream: Color,
    /** Deeper background for small badges and numerals. */
    val bgDeep: Color,
    /** Teal accent for numerals on [bgDeep]. */
    val teal: Color,
) {
    /** Alpha-blended ink. */
    fun inkA(alpha: Float) = ink.copy(alpha = alpha)

    /** Alpha-blended brand. */
    fun brandA(alpha: Float) = brand.copy(alpha = alpha)

    /** Alpha-blended cream. */
    fun creamA(alpha: Float) = cream.copy(alpha = alpha)
}
