/*
 * Maps quality code strings to QualityCode values and renders them, along with a confidence score,
 * as small coloured text rows. qualityCodeOf normalises free-form codes before lookup, and
 * FsQualityIndicator then draws the code's symbol and optional label in that code's colour.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import java.util.Locale
import kotlin.math.floor

/**
 * 质量指示器：以质量码的符号和语义色显示，可选附加文字标签。
 */
@Composable
fun FsQualityIndicator(code: QualityCode, modifier: Modifier = Modifier, showLabel: Boolean = false) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(code.symbol, color = code.color, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        if (showLabel) Text(" ${code.label}", color = code.color, fontSize = 9.sp)
    }
}

/**
 * The input is upper-cased and spaces become underscores, so "method break" matches METHOD_BREAK;
 * null or any unknown code falls back to INSUFFICIENT.
 */
fun qualityCodeOf(code: String?): QualityCode = when (code?.uppercase()?.replace(" ", "_")) {
    "OK" -> QualityCode.OK
    "STALE" -> QualityCode.STALE
    "METHOD_BREAK" -> QualityCode.METHOD_BREAK
    "OUT_OF_RANGE" -> QualityCode.OUT_OF_RANGE
    "INSUFFICIENT" -> QualityCode.INSUFFICIENT
    "UNCALIBRATED" -> QualityCode.UNCALIBRATED
    "ATTRIBUTION_UNCERTAIN" -> QualityCode.ATTRIBUTION_UNCERTAIN
    "LOW_COVERAGE" -> QualityCode.LOW_COVERAGE
    else -> QualityCode.INSUFFICIENT
}

@Composable
fun FsConfidenceMeter(value: Double, modifier: Modifier = Modifier) {
    // 置信度显示数值，并按阈值分色
    val color = when {
        // The thresholds are inclusive: 0.8 gets the first colour, 0.79 the second, and anything
        // below 0.5, including negatives, the third.
        value >= 0.8 -> Color(0xFF123A31)
        value >= 0.5 -> Color(0xFFA87830)
        else -> Color(0xFF8E9187)
    }
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // Truncates to one decimal rather than rounding, so 0.876 shows "0.8" and 0.95 shows "0.9".
        Text(
            text = "置信度 ${String.format(Locale.ROOT, "%.1f", floor(value * 10) / 10)}",
            color = color, fontSize = 9.sp
        )
    }
}
