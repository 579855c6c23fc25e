package com.vellenex.app.core.ui.chart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import kotlin.math.max
import kotlin.math.min

/**
 * FsChart — 按点位对齐的通用趋势图:折线 / 柱(可堆叠)、双 Y 轴、区间带、竖向事件标记、横向参考线。
 *
 * - [labels] 为 x 轴点位;每条 series 的 values 与之逐位对应,null = 该点缺测(折线在此断开,柱不画)。
 * - [unit] 左轴单位,[unitRight] 右轴单位(有 Right 轴 series 时才用)。
 * - [startAtZero] 为真时 y 轴从 0 起;[yMin] 明确给出下限时以它为准。
 * - [stacked] 为真时同一点位的 Bar 逐段堆叠。
 * - [verticalMarks] 按 atLabel 对到点位,对不上的不画;[horizontalMark] 画一条虚线参考线。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun FsChart(
    labels: List<String>,
    series: List<FsChartSeries>,
    unit: String? = null,
    unitRight: String? = null,
    bands: List<FsChartBand> = emptyList(),
    verticalMarks: List<FsVerticalMark> = emptyList(),
    horizontalMark: FsHorizontalMark? = null,
    showLegend: Boolean = true,
    height: Dp = 200.dp,
    startAtZero: Boolean = true,
    showPoints: Boolean = false,
    yMin: Float? = null,
    stacked: Boolean = false,
) {
    val c = FsTheme.colors
    val n = labels.size
    val left = series.filter { it.axis == FsChartAxis.Left }
    val right = series.filter { it.axis == FsChartAxis.Right }

    fun rangeOf(list: List<FsChartSeries>, withExtras: Boolean): Pair<Float, Float>? {
        val values = mutableListOf<Float>()
        if (stacked) {
            for (i in 0 until n) {
                val sum = list.filter { it.type == FsSeriesType.Bar }.sumOf { (it.values.getOrNull(i) ?: 0f).toDouble() }.toFloat()
                values += sum
            }
            list.filter { it.type == FsSeriesType.Line }.forEach { s -> values += s.values.filterNotNull() }
        } else {
            list.forEach { s -> values += s.values.filterNotNull() }
        }
        if (withExtras) {
            bands.forEach { b -> values += b.upper.filterNotNull(); values += b.lower.filterNotNull() }
            horizontalMark?.let { values += it.at }
        }
        if (values.isEmpty()) return null
        var lo = values.min()
        var hi = values.max()
        if (yMin != null) lo = yMin else if (startAtZero) lo = min(0f, lo)
        if (hi - lo < 1e-4f) hi = lo + 1f
        // 顶部留 8% 余量,折线不贴边。
        return lo to (hi + (hi - lo) * 0.08f)
    }

    val leftRange = rangeOf(left, withExtras = true) ?: (0f to 1f)
    val rightRange = rangeOf(right, withExtras = false)
    val hairline = c.hairline
    val axisInk = c.inkA(0.4f)

    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Text(
                text = "${fmt(leftRange.second)}${unit?.let { " $it" } ?: ""}",
                color = axisInk,
                style = FsTheme.type.captionXs,
                modifier = Modifier.weight(1f),
            )
            if (rightRange != null) {
                Text("${fmt(rightRange.second)}${unitRight?.let { " $it" } ?: ""}", color = axisInk, style = FsTheme.type.captionXs)
            }
        }
        Canvas(
            Modifier
                .fillMaxWidth()
                .height(height),
        ) {
            if (n == 0) return@Canvas
            val w = size.width
            val h = size.height
            val slot = w / n
            fun x(i: Int) = slot * i + slot / 2f
            fun y(v: Float, r: Pair<Float, Float>) = h - (v - r.first) / (r.second - r.first) * h

            // 网格:上中下三条细线。
            for (k in 0..2) {
                val gy = h * k / 2f
                drawLine(hairline, Offset(0f, gy), Offset(w, gy), strokeWidth = 1.dp.toPx())
            }
            // 区间带:上下沿之间逐段填充,遇到缺测断开。
            bands.forEach { b ->
                for (i in 0 until n - 1) {
                    val u0 = b.upper.getOrNull(i); val l0 = b.lower.getOrNull(i)
                    val u1 = b.upper.getOrNull(i + 1); val l1 = b.lower.getOrNull(i + 1)
                    if (u0 == null || l0 == null || u1 == null || l1 == null) continue
                    val path = Path().apply {
                        moveTo(x(i), y(u0, leftRange)); lineTo(x(i + 1), y(u1, leftRange))
                        lineTo(x(i + 1), y(l1, leftRange)); lineTo(x(i), y(l0, leftRange)); close()
                    }
                    drawPath(path, b.color)
                }
            }
            // 柱:堆叠时逐段累加,否则同一点位内并排。
            val bars = series.filter { it.type == FsSeriesType.Bar }
            if (bars.isNotEmpty()) {
                for (i in 0 until n) {
                    var base = 0f
                    bars.forEachIndexed { si, s ->
                        val v = s.values.getOrNull(i) ?: return@forEachIndexed
                        val r = if (s.axis == FsChartAxis.Right) rightRange ?: leftRange else leftRange
                        val maxW = s.barMaxWidthDp.dp.toPx()
                        if (stacked) {
                            val bw = min(slot * 0.6f, maxW)
                            val top = y(base + v, r); val bottom = y(base, r)
                            drawRect(s.color, Offset(x(i) - bw / 2f, top), Size(bw, max(0f, bottom - top)))
                            base += v
                        } else {
                            val bw = min(slot * 0.7f / bars.size, maxW)
                            val x0 = x(i) - bw * bars.size / 2f + bw * si
                            val top = y(v, r); val bottom = y(max(r.first, 0f), r)
                            drawRect(s.color, Offset(x0, min(top, bottom)), Size(bw * 0.9f, kotlin.math.abs(bottom - top)))
                        }
                    }
                }
            }
            // 折线:缺测点断开;可选面积与圆点。
            series.filter { it.type == FsSeriesType.Line }.forEach { s ->
                val r = if (s.axis == FsChartAxis.Right) rightRange ?: leftRange else leftRange
                drawLineSeries(s, n, ::x, { v -> y(v, r) }, h, showPoints)
            }
            // 竖向事件标记。
            verticalMarks.forEach { m ->
                val i = labels.indexOf(m.atLabel)
                if (i < 0) return@forEach
                drawLine(
                    m.color, Offset(x(i), 0f), Offset(x(i), h), strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(6f, 6f)),
                )
            }
            // 横向参考线。
            horizontalMark?.let { m ->
                val hy = y(m.at, leftRange)
                drawLine(
                    m.color, Offset(0f, hy), Offset(w, hy), strokeWidth = 1.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(8f, 6f)),
                )
            }
        }
        // x 轴:首 / 中 / 末三个标签。
        if (n > 0) {
            Row(Modifier.fillMaxWidth()) {
                Text(labels.first(), color = axisInk, style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                if (n > 2) Text(labels[n / 2], color = axisInk, style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                if (n > 1) Text(labels.last(), color = axisInk, style = FsTheme.type.captionXs)
            }
        }
        val notes = verticalMarks.filter { it.atLabel in labels }.map { it.color to it.text } +
            listOfNotNull(horizontalMark?.let { it.color to it.text })
        if (showLegend || notes.isNotEmpty()) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                if (showLegend) series.forEach { s -> LegendItem(s.color, s.name) }
                notes.forEach { (color, text) -> LegendItem(color, text) }
            }
        }
    }
}

private fun DrawScope.drawLineSeries(
    s: FsChartSeries,
    n: Int,
    x: (Int) -> Float,
    y: (Float) -> Float,
    h: Float,
    showPoints: Boolean,
) {
    val strokePx = 2.dp.toPx()
    var i = 0
    while (i < n) {
        // 一段连续(非 null)的点。
        if (s.values.getOrNull(i) == null) { i++; continue }
        val start = i
        while (i < n && s.values.getOrNull(i) != null) i++
        val end = i - 1
        val line = Path()
        for (k in start..end) {
            val px = x(k); val py = y(s.values[k]!!)
            if (k == start) line.moveTo(px, py) else line.lineTo(px, py)
        }
        if (s.area && end > start) {
            val fill = Path().apply {
                addPath(line)
                lineTo(x(end), h); lineTo(x(start), h); close()
            }
            drawPath(fill, s.color.copy(alpha = 0.12f))
        }
        drawPath(line, s.color, style = Stroke(width = strokePx, cap = StrokeCap.Round))
        if (showPoints || start == end) {
            for (k in start..end) drawCircle(s.color, radius = 2.5.dp.toPx(), center = Offset(x(k), y(s.values[k]!!)))
        }
    }
}

@Composable
private fun LegendItem(color: androidx.compose.ui.graphics.Color, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Text(text, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
    }
}

/** Axis value: integers without decimals, others with one. */
private fun fmt(v: Float): String =
    if (kotlin.math.abs(v - Math.round(v)) < 0.05f) Math.round(v).toString() else String.format("%.1f", v)
