/*
 * Lists eight data quality grades, each pairing a display label, a one-character symbol and an
 * ARGB colour; four grades share one colour value, so only label and symbol tell them apart.
 */
package com.vellenex.app.core.ui

import androidx.compose.ui.graphics.Color

/** 质量档位 */
enum class QualityCode(val label: String, val symbol: String, val color: Color) {
    OK("质量合格", "●", Color(0xFF123A31)),
    LOW_COVERAGE("覆盖不足", "◐", Color(0xFFA87830)),
    STALE("数据过时", "⟳", Color(0xFF8A6127)),
    METHOD_BREAK("方法中断", "⊘", Color(0xFF8E9187)),
    UNCALIBRATED("未校准", "⚙", Color(0xFF8E9187)),
    OUT_OF_RANGE("超出量程", "↑", Color(0xFFB2674B)),
    ATTRIBUTION_UNCERTAIN("归属不明", "?", Color(0xFF8E9187)),
    INSUFFICIENT("数据不足", "○", Color(0xFF8E9187)),
}
