/*
 * Draws two Compose Canvas visuals for ECG screens: an idle illustration and a circular progress
 * ring. The illustration draws a faint grid first, then plots a synthetic heartbeat. The trace
 * comes from ecgIllustrationValue, which sums Gaussian pulses from ecgIllustrationGauss. The ring
 * draws a full background circle, then a coral arc sized by progress.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.exp

/**
 * ECG heartbeat trace drawn on a faint paper grid, with a heart icon in the top-end corner.
 */
@Composable
fun EcgIdleIllustration(modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width
            val h = size.height
            // With a zero width or height the grid step would be 0, so the loops below would never
            // advance.
            if (w <= 0f || h <= 0f) return@Canvas
            // There are 50 columns across the width, so up to 51 vertical lines when x reaches w
            // exactly.
            val grid = w / 50f
            var x = 0f
            while (x <= w) {
                drawLine(
                    color = ECG_GRID_MINOR.copy(alpha = 0.35f),
                    start = Offset(x, 0f),
                    end = Offset(x, h),
                    strokeWidth = 0.5f,
                )
                x += grid
            }
            var y = 0f
            val gridY = h / 30f
            while (y <= h) {
                drawLine(
                    color = ECG_GRID_MINOR.copy(alpha = 0.35f),
                    start = Offset(0f, y),
                    end = Offset(w, y),
                    strokeWidth = 0.5f,
                )
                y += gridY
            }

            // Canvas y grows downward, so py subtracts. The tallest pulse (value ≈ 1 at u = 0.21)
            // lands at 0.52h − 0.13h = 0.39h.
            val baseline = h * 0.52f
            val amp = h * 0.13f
            val step = 2f
            val path = Path()
            var cx = 0f
            // Samples every 2 px; the straight segments between samples are short enough to look
            // smooth.
            while (cx <= w) {
                val t = (cx / w)
                val value = ecgIllustrationValue(t)
                val py = baseline - value * amp
                // cx starts at exactly 0, so only the first sample opens the path.
                if (cx == 0f) path.moveTo(cx, py) else path.lineTo(cx, py)
                cx += step
            }
            drawPath(
                path,
                color = ECG_CORAL,
                style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
        // A null contentDescription leaves this heart icon as decoration for accessibility
        // services.
        Icon(
            imageVector = Icons.Default.Favorite,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 110.dp, end = 72.dp)
                .size(56.dp),
            tint = ECG_CORAL,
        )
    }
}

/**
 * An unscaled Gaussian, equal to 1 at x = mu and falling off with width sig.
 */
private fun ecgIllustrationGauss(x: Float, mu: Float, sig: Float): Float {
    val z = (x - mu) / sig
    return exp(-0.5f * z * z)
}

private fun ecgIllustrationValue(t: Float): Float {
    // Repeats the beat three times across the width, for example t = 0.4 gives 1.2, so u = 0.2.
    val u = (t * 3.0f) % 1.0f
    // The pulses form a small bump, a narrow dip, a tall spike, another dip and a broad bump.
    return ecgIllustrationGauss(u, 0.10f, 0.02f) * 0.18f +
        -ecgIllustrationGauss(u, 0.18f, 0.008f) * 0.18f +
        ecgIllustrationGauss(u, 0.21f, 0.010f) * 1.0f +
        -ecgIllustrationGauss(u, 0.25f, 0.012f) * 0.4f +
        ecgIllustrationGauss(u, 0.45f, 0.035f) * 0.3f
}

@Composable
fun EcgProgressRing(progress: Int, modifier: Modifier = Modifier) {
    Canvas(modifier = modifier) {
        // Shrinking the diameter by the stroke width keeps the centred stroke inside the canvas.
        val s = 7.dp.toPx()
        val d = Size(size.minDimension - s, size.minDimension - s)
        // Centres the square arc bounds inside a non-square canvas.
        val topLeft = Offset((size.width - d.width) / 2f, (size.height - d.height) / 2f)
        drawArc(
            color = ECG_GRID_MAJOR,
            startAngle = 0f,
            sweepAngle = 360f,
            useCenter = false,
            topLeft = topLeft,
            size = d,
            style = Stroke(width = s),
        )
        // Progress is clamped to 0..100. For example, 25 gives a 90° sweep clockwise from 12
        // o'clock.
        val sweep = (progress.coerceIn(0, 100) / 100f) * 360f
        drawArc(
            color = ECG_CORAL,
            startAngle = -90f,
            sweepAngle = sweep,
            useCenter = false,
            topLeft = topLeft,
            size = d,
            style = Stroke(width = s, cap = StrokeCap.Round),
        )
    }
}
