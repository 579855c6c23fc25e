/*
 * Draws a line chart scaled to the canvas, with the minimum value at the bottom and the maximum at
 * the top, inside 2dp of vertical padding.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp

/**
 * 迷你折线图；少于两个点时不绘制。
 */
@Composable
fun FsSparkline(values: List<Float>, modifier: Modifier = Modifier, color: Color) {
    if (values.size < 2) return
    Canvas(modifier) {
        val minV = values.min()
        val maxV = values.max()
        // A flat series would divide by zero, so the range falls back to 1 and every point sits on
        // the bottom padding line.
        val range = if (maxV - minV > 0f) maxV - minV else 1f
        val padY = 2.dp.toPx()
        val w = size.width
        val h = size.height
        val stepX = if (values.size > 1) w / (values.size - 1) else w
        var prev: Offset? = null
        values.forEachIndexed { i, v ->
            val x = i * stepX
            val y = h - padY - ((v - minV) / range) * (h - padY * 2)
            val p = Offset(x, y)
            // n values give n−1 segments.
            if (prev != null) drawLine(color, prev!!, p, strokeWidth = 1.6.dp.toPx(), cap = StrokeCap.Round)
            prev = p
        }
    }
}
