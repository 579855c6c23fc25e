/*
 * Builds a workout record's detail block in Compose: an optional aerobic-duration caption, a
 * heart-rate line chart with a min/max/count summary, and a joined per-kilometre pace line. When
 * both lists are empty, it shows an info line instead. SportRecordDetail reads the record and
 * passes the samples to SportHrChart, which places each value on the canvas through chartY.
 * fmtPaceSec and fmtWorkoutDuration turn second counts into text. No state is kept between calls,
 * and each recomposition recomputes everything from the record.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.ble.SportRecordItem
import com.vellenex.app.core.design.FsTheme
import java.util.Locale

/** 运动记录详情：有氧时长、逐分钟心率曲线与每公里配速 */
@Composable
fun SportRecordDetail(record: SportRecordItem) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // A zero or negative aerobic time hides both the caption and its spacer.
        if (record.aerobicSec > 0) {
            Text(
                text = "有氧运动时长 ${fmtWorkoutDuration(record.aerobicSec)}",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.65f),
            )
            Spacer(Modifier.height(8.dp))
        }

        if (record.hrSamples.isNotEmpty()) {
            Text("逐分钟心率（设备同步）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.65f))
            Spacer(Modifier.height(8.dp))
            SportHrChart(record.hrSamples, Modifier.fillMaxWidth().height(120.dp))
            // min() and max() throw on an empty list, so this text must stay inside the isNotEmpty
            // branch.
            Text(
                "最低 ${record.hrSamples.min()} · 最高 ${record.hrSamples.max()} · 采样 ${record.hrSamples.size} 个点",
                modifier = Modifier.padding(top = 4.dp),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        if (record.paceSecPerKm.isNotEmpty()) {
            Spacer(Modifier.height(FsTheme.space.sm))
            Text("每公里配速（设备同步）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.65f))
            // The index is zero-based, so i + 1 numbers kilometres from one; for example, [330,
            // 345] gives "第1公里 5'30\" · 第2公里 5'45\"".
            Text(
                text = record.paceSecPerKm.mapIndexed { i, p -> "第${i + 1}公里 ${fmtPaceSec(p)}" }.joinToString(" · "),
                modifier = Modifier.padding(top = 4.dp),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                color = FsTheme.colors.inkA(0.8f),
            )
        }
        // This line appears only when both lists are empty, even if the aerobic caption was shown.
        if (record.hrSamples.isEmpty() && record.paceSecPerKm.isEmpty()) {
            HealthInfoLine("该记录设备未同步逐分钟心率 / 每公里配速，不生成曲线。")
        }
    }
}

/** 心率折线：纵轴从 40 到（最大值 + 10，至少 120），带三条水平参考线 */
@Composable
private fun SportHrChart(data: List<Int>, modifier: Modifier = Modifier) {
    val lineColor = FsTheme.colors.brand
    val gridColor = FsTheme.colors.controlBg
    val maxV = data.maxOrNull() ?: 120
    // A peak of 150 gives a top of 160, while a peak of 95 gives 105, which is raised to 120, so
    // low-intensity sessions keep the same minimum scale.
    val top = (maxV + 10).coerceAtLeast(120)
    val bottom = 40
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.controlBg.copy(alpha = 0.45f))
            .padding(vertical = 8.dp),
    ) {
        Canvas(modifier = Modifier.fillMaxSize().padding(horizontal = 8.dp)) {
            val w = size.width
            val h = size.height
            val y0 = bottom
            val y1 = top
            // Because top is never below 120, the range is at least 80; coerceAtLeast(1) still
            // keeps the division in chartY nonzero.
            val range = (y1 - y0).coerceAtLeast(1)
            for (r in listOf(1, 2, 3)) {
                // r / 4 places the grid lines at 25%, 50% and 75% of the height; they do not mark
                // fixed bpm values.
                val yy = h * (1f - r / 4f)
                drawLine(
                    color = gridColor,
                    start = Offset(0f, yy),
                    end = Offset(w, yy),
                    strokeWidth = 1.dp.toPx(),
                )
            }
            // The grid is drawn before this return, so an empty list still shows a framed, empty
            // chart.
            if (data.isEmpty()) return@Canvas
            val path = Path()
            data.forEachIndexed { i, v ->
                val x = if (data.size == 1) 0f else w * i / (data.size - 1)
                val y = chartY(y0, range, v)
                if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
            }
            drawPath(
                path = path,
                color = lineColor,
                style = Stroke(width = 2.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
    }
}

private fun DrawScope.chartY(y0: Int, range: Int, v: Int): Float {
    // With a bottom of 40 and a range of 120, a value of 100 gives t = 0.5, which lands at
    // mid-height; values outside the axis are clamped to the edges.
    val t = (v - y0).toFloat() / range.toFloat()
    // Canvas y grows downward, so the scaled fraction is subtracted from the height.
    return size.height - (t.coerceIn(0f, 1f) * size.height)
}

private fun fmtPaceSec(secPerKm: Int): String {
    // A zero or negative pace shows a dash rather than 0'00".
    if (secPerKm <= 0) return "—"
    // For example, 330 seconds becomes 5'30".
    return String.format(Locale.CHINA, "%d'%02d\"", secPerKm / 60, secPerKm % 60)
}

fun fmtWorkoutDuration(sec: Int): String {
    // Negative input is clamped to zero and prints as "00:00".
    val s = sec.coerceAtLeast(0)
    val h = s / 3600
    val m = (s % 3600) / 60
    val r = s % 60
    // For example, 3725 gives 1:02:05, while 125 gives 02:05, since the hours field is dropped
    // when it is zero.
    return if (h > 0) String.format(Locale.CHINA, "%d:%02d:%02d", h, m, r) else String.format(Locale.CHINA, "%02d:%02d", m, r)
}
