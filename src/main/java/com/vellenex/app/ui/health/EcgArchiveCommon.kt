/*
 * Shared Compose pieces for ECG archive screens: a timestamp formatter, label/value cells and
 * rows, a warning notice line, a raw sample count helper, and a canvas that draws an ECG-paper
 * grid under a trace. The composables hold no state and read colors and text styles from FsTheme.
 * The waveform view works in a fixed 300x80 coordinate space and scales it to whatever size the
 * modifier gives the canvas.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.domain.EcgReading
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Month-day and hour-minute only, with no year or seconds.
 */
private val TS: DateTimeFormatter = DateTimeFormatter.ofPattern("MM-dd HH:mm")

/**
 * Uses the device default zone at call time, so the same Instant can render differently after a
 * time zone change.
 */
internal fun fmtTime(i: Instant): String =
    i.atZone(ZoneId.systemDefault()).format(TS)

@Composable
internal fun ValueCell(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .padding(horizontal = 0.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            value,
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.85f),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}

@Composable
internal fun EcgArchiveInfoRow(label: String, value: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            modifier = Modifier.width(84.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}

@Composable
internal fun EcgArchiveNoticeLine(text: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.warnSoft.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            Icons.Default.Warning,
            contentDescription = null,
            modifier = Modifier
                .size(12.dp)
                .padding(top = 2.dp),
            tint = FsTheme.colors.warn,
        )
        Text(
            text,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.warn,
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}

/**
 * Stored samples times the decimation factor, with the factor clamped to at least 1 so a zero or
 * negative value doesn't zero the count; 500 stored samples at decimation 4 gives 2000.
 */
internal fun EcgReading.rawSampleCount(): Int = waveformAdc.size * waveformDecimation.coerceAtLeast(1)

/** ECG paper grid and trace, drawn in a 300x80 viewport scaled to the canvas size. */
@Composable
internal fun EcgWaveformView(samples: List<Float>, modifier: Modifier = Modifier) {
    val gridColor = fsChartColor(FsChartColors.jade).copy(alpha = 0.15f)
    val traceColor = fsChartColor(FsChartColors.jade)
    Canvas(modifier = modifier) {
        val vw = 300f; val vh = 80f
        val sx = size.width / vw; val sy = size.height / vh
        // Eleven vertical lines, 30 units apart, include both edges of the 300-unit width; stroke
        // width follows sx floored at 1, so small canvases keep visible lines.
        for (col in 0..10) {
            val xv = col * 30f * sx
            drawLine(gridColor, Offset(xv, 0f), Offset(xv, size.height),
                strokeWidth = (maxOf(sx, 1f)) * 0.3f)
        }
        // Five horizontal lines, 20 units apart, cover heights 0 through 80.
        for (row in 0..4) {
            val yv = row * 20f * sy
            drawLine(gridColor, Offset(0f, yv), Offset(size.width, yv),
                strokeWidth = (maxOf(sx, 1f)) * 0.3f)
        }
        // With fewer than two samples only the grid is drawn, which also keeps xStep from dividing
        // by zero.
        if (samples.size >= 2) {
            val mn = samples.min(); val mx = samples.max()
            // The range is widened by 20% and floored at 0.05 so a flat signal still has a nonzero
            // span; min -0.5 and max 1.5 give span 2.4, center 0.5 and lo -0.7.
            val span = ((mx - mn).coerceAtLeast(0.05f)) * 1.2f
            val center = (mn + mx) / 2f; val lo = center - span / 2f
            val padY = 4f * 2f
            // A 4-unit margin on each side leaves 72 units of height and x from 4 to 296; three
            // samples give xStep 292 / 2 = 146.
            val usableH = vh - padY; val xStep = (vw - padY) / (samples.size - 1)
            val path = Path()
            samples.forEachIndexed { i, v ->
                val xv = i * xStep + 4f
                // Y is flipped so larger values sit higher; with lo -0.7 and span 2.4, the value
                // 1.5 maps to 76 - (2.2 / 2.4) * 72 = 10 and -0.5 maps to 70, leaving 10 units
                // above and below.
                val yv = (vh - 4f) - ((v - lo) / span) * usableH
                if (i == 0) path.moveTo(xv * sx, yv * sy) else path.lineTo(xv * sx, yv * sy)
            }
            // The trace stroke also scales with the horizontal factor only, floored at 1.
            drawPath(path, traceColor,
                style = Stroke(width = (maxOf(sx, 1f)) * 1.4f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}
