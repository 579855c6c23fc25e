package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import kotlin.math.max
import kotlin.math.roundToInt

// ECG paper palette: faint grey grid with heavier lines every fifth
// cell, and a red trace.
val ECG_LINE = Color(0xFFFC5F64)
val ECG_PAPER_GRID_MINOR = Color(0x10666666)
val ECG_PAPER_GRID_MAJOR = Color(0x66333333)

/**
 * Number of trace columns for [widthPx] of paper at [hz], at 25 small
 * squares per second with a small square being 1/80 of [heightPx],
 * clamped to 2..20000.
 */
fun ecgStripCapacity(widthPx: Float, heightPx: Float, hz: Int): Int {
    // Guards the division by the square size below.
    if (widthPx <= 0f || heightPx <= 0f) return 2
    val minor = heightPx / 80f
    // E.g. height 400 gives 5 px squares; width 1000 is 200 squares, or 8 s at 25 per second,
    // which is 2000 columns at 250 Hz.
    return ((widthPx / minor) * hz / 25f).roundToInt().coerceIn(2, 20_000)
}

/**
 * ECG paper trace. Draws a reference grid (small squares of 1/80 of the
 * height, heavier every fifth line) then either:
 * [fixedScale] = true = a fixed amplitude scale clamped to ±5, at
 * 10 small squares per unit, with 0 on the baseline; or
 * [fixedScale] = false = a percentile autoscale (2nd to 98th percentile)
 * that fills a quarter of the height per span.
 *
 * Columns are spaced by [ecgStripCapacity], newest anchored at the
 * right edge.
 */
@Composable
fun EcgView(
    samples: List<Float>,
    modifier: Modifier = Modifier,
    lineColor: Color = ECG_LINE,
    gridMinorColor: Color = ECG_PAPER_GRID_MINOR,
    gridMajorColor: Color = ECG_PAPER_GRID_MAJOR,
    fixedScale: Boolean = true,
    /** Sample rate used for the strip capacity; 250 Hz when unset,
     *  clamped to 20..2000. */
    sampleRateHz: Int? = null,
    /** Whether to draw the reference grid behind the trace. */
    showGrid: Boolean = true,
) {
    Canvas(modifier) {
        val minor = size.height / 80f  // small square

        // Reference grid, heavier every fifth line; skipped when
        // [showGrid] is false.
        if (showGrid) {
            var gx = 0f
            var col = 0
            while (gx <= size.width) {
                val isMajor = col % 5 == 0
                drawLine(
                    if (isMajor) gridMajorColor else gridMinorColor,
                    Offset(gx, 0f), Offset(gx, size.height),
                    strokeWidth = if (isMajor) 1.2f else 0.6f,
                )
                gx += minor
                col++
            }
            var gy = 0f
            var row = 0
            while (gy <= size.height) {
                val isMajor = row % 5 == 0
                drawLine(
                    if (isMajor) gridMajorColor else gridMinorColor,
                    Offset(0f, gy), Offset(size.width, gy),
                    strokeWidth = if (isMajor) 1.2f else 0.6f,
                )
                gy += minor
                row++
            }
        }

        if (samples.size < 2) return@Canvas
        // Only the newest samples that fit the strip are drawn, anchored at
        // the right edge; leftmost columns stay blank until the strip fills.
        val stripN = ecgStripCapacity(size.width, size.height, (sampleRateHz ?: 250).coerceIn(20, 2000))
        val ys = samples
        val vis = if (ys.size > stripN) ys.takeLast(stripN) else ys
        // Spacing comes from the strip capacity, not the sample count, so a short buffer keeps
        // full-strip spacing instead of stretching across the width. stripN is at least 2, so the
        // divisor is at least 1.
        val stepX = size.width / (stripN - 1).coerceAtLeast(1)
        // Anchors the newest sample at the right edge. E.g. width 800 and stripN 5 give stepX 200;
        // 3 visible samples start at 800 - 2*200 = 400.
        val startX = (size.width - (vis.size - 1) * stepX).coerceAtLeast(0f)
        val mid = size.height * 0.6f  // baseline
        val py = FloatArray(vis.size)
        if (fixedScale) {
            val mv = 5                        // clamp span: ±5 shown
            val mmPerMv = 1f * minor * 10f    // 10 small squares per unit
            for (i in vis.indices) {
                val c = vis[i].coerceIn(-mv.toFloat(), mv.toFloat())
                py[i] = mid - c * mmPerMv
            }
        } else {
            val sorted = vis.sorted()
            // E.g. 100 samples pick sorted indices 2 and 98; coercion keeps both in range for tiny
            // lists.
            val loIdx = (sorted.size * 0.02f).toInt().coerceIn(0, sorted.lastIndex)
            val hiIdx = (sorted.size * 0.98f).toInt().coerceIn(loIdx, sorted.lastIndex)
            val lo = sorted[loIdx]
            // The floors on hi and span keep a flat or near-flat trace from dividing by zero or
            // magnifying noise to full height.
            val hi = max(sorted[hiIdx], lo + 0.05f)
            val span = max(hi - lo, 0.2f)
            val amp = size.height * 0.25f
            for (i in vis.indices) {
                val c = vis[i].coerceIn(lo, hi)
                // The midpoint of lo..hi sits on the baseline; screen y grows downward, so larger
                // values plot higher.
                py[i] = mid - ((c - (lo + hi) / 2f) / span) * amp
            }
        }
        val path = smoothEcgPath(
            Array(vis.size) { i -> Offset(startX + i * stepX, py[i]) }
        )
        drawPath(
            path, lineColor,
            style = Stroke(
                width = 2.2f,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
    }
}

/**
 * Smooths the trace with cubic Béziers through every point, with both
 * control points at the horizontal midpoint between neighbours.
 */
private fun smoothEcgPath(points: Array<Offset>): Path {
    val p = Path()
    if (points.isEmpty()) return p
    p.moveTo(points[0].x, points[0].y)
    for (i in 0 until points.size - 1) {
        val a = points[i]
        val b = points[i + 1]
        val cx = (a.x + b.x) / 2f
        // Both control points share the midpoint x, so every segment leaves and enters
        // horizontally and never bends back in x.
        p.cubicTo(cx, a.y, cx, b.y, b.x, b.y)
    }
    return p
}
