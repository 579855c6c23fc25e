/*
 * Renders a metric's reference guide: a section card with a unit note, a tone legend, one coloured
 * band scale per row with value labels, a basis line and a note, plus thin label-free bars for
 * list rows. MetricReferenceCard wraps MetricReferenceBody, which draws the legend and one
 * ReferenceScaleBar per row. refToneColor maps each tone to a theme colour for the legend dots,
 * the main scale and the mini bars alike, so a dot always matches its band. Both bar kinds place a
 * value at its clamped linear fraction of scaleMin..scaleMax and clip the bands to a rounded pill.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.content.RefBand
import com.vellenex.app.data.content.RefBandTone
import com.vellenex.app.data.content.RefLegend
import com.vellenex.app.data.content.RefRow
import java.util.Locale

/**
 * 看数据页"参考"通用块。
 *
 * 每个 [MetricReference] 画一个 FsSectionCard：标题"参考" + 指标单位注记 ·
 * 色带尺（[ReferenceScaleBar] / 无区间时占位条）· 说明行。
 */
@Composable
fun MetricReferenceCard(reference: MetricReference, title: String = "参考") {
    // The first argument is the card title and the first lambda fills the trailing slot; a blank
    // unit leaves that slot empty.
    FsSectionCard(
        title,
        {
            if (reference.unit.isNotBlank()) {
                // 右侧单位注记
                Text(
                    reference.unit,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        },
    ) {
        MetricReferenceBody(reference)
    }
}

/** 卡片主体：图例 · 每行色带尺（无行时占位条 + 说明）· 依据行 · 备注。 */
@Composable
fun MetricReferenceBody(reference: MetricReference) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (reference.legend.isNotEmpty()) {
            ReferenceLegend(reference.legend)
        }
        // With no rows, a grey 8dp pill of the same height as a real scale stands in, and the note
        // is folded into the caption, with a fixed fallback text when the note is null.
        if (reference.rows.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(8.dp)
                    .clip(CircleShape)
                    .background(FsTheme.colors.controlBg)
            )
            Text(
                "暂无可视化区间：${reference.note ?: "样本不足"}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        } else {
            // Each row column already sits 8dp apart from the others; the first row adds 2dp of
            // top padding and later rows add 6dp, which separates stacked scales.
            reference.rows.forEachIndexed { i, row ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = if (i == 0) 2.dp else 6.dp),
                    verticalArrangement = Arrangement.Top,
                ) {
                    // A blank label is skipped, so a single unnamed row shows only its bar.
                    if (row.label.isNotBlank()) {
                        Text(row.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                    ReferenceScaleBar(row)
                }
            }
        }
        // The basis line is drawn in both branches, whether or not rows exist.
        Text(
            "依据：${reference.basis} · 仅帮助理解数值，不构成诊断",
            modifier = Modifier.padding(top = 2.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // 无行时备注已并入占位说明，此处只在有行时单独显示
        reference.note?.let { note ->
            if (reference.rows.isNotEmpty()) {
                Text(note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    }
}

/**
 * 视觉图例行（区间名 + [refToneColor] 同色小点）。
 */
@Composable
private fun ReferenceLegend(legend: List<RefLegend>) {
    // FlowRow wraps legend entries onto further lines once they no longer fit the width.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        legend.forEach { l ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(refToneColor(l.tone)))
                Spacer(Modifier.width(4.dp))
                Text(l.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }
    }
}

/** 区间语义 tone → 主题色（5 个 tone 槽位）。 */
@Composable
fun refToneColor(tone: RefBandTone): Color = when (tone) {
    // This when has no else branch, so a new RefBandTone will not compile until it is mapped here
    // and in both bars' colour switches.
    RefBandTone.Low -> FsTheme.colors.info
    RefBandTone.Normal -> FsTheme.colors.success
    RefBandTone.High -> FsTheme.colors.warn
    RefBandTone.Alert -> FsTheme.colors.gold
    RefBandTone.Critical -> FsTheme.colors.risk
}

/**
 * 水平色带尺：8dp 色带按区间等比铺色；下方刻度标签——常规密度一行、密集时
 * **交错两行**（避免相邻边界值挤成一团），仍会重叠的标签丢弃。
 */
@Composable
private fun ReferenceScaleBar(row: RefRow) {
    val measurer = rememberTextMeasurer()
    val labelStyle = FsTheme.type.captionXs.copy(color = FsTheme.colors.inkA(0.45f))
    // refToneColor is composable and cannot be called inside the Canvas draw block, so all five
    // colours are resolved here first.
    val colLow = refToneColor(RefBandTone.Low)
    val colNormal = refToneColor(RefBandTone.Normal)
    val colHigh = refToneColor(RefBandTone.High)
    val colAlert = refToneColor(RefBandTone.Alert)
    val colCritical = refToneColor(RefBandTone.Critical)
    // When scaleMax <= scaleMin, the span falls back to 1.0 to avoid dividing by zero or a
    // negative number; this span only feeds the density test below.
    val span = (row.scaleMax - row.scaleMin).takeIf { it > 0 } ?: 1.0
    // Ticks are scaleMin, each band's upper edge except the last band's, then scaleMax, and
    // distinct drops repeats. Example: scale 0–40 with bands ending at 18.5, 24 and 40 gives 0,
    // 18.5, 24, 40.
    val ticks = (listOf(row.scaleMin) + row.bands.dropLast(1).map { it.to } + row.scaleMax)
        .distinct()
    // Stagger when any neighbouring gap is under 14% of the span. For the ticks 0, 18.5, 24, 40,
    // the gap 5.5/40 = 0.1375 turns stagger on.
    val stagger = ticks.zipWithNext().any { (a, b) -> (b - a) / span < 0.14 }
    // 30dp holds the 8dp bar, a 4dp gap and one 18dp label line; staggering adds a second 18dp
    // line, giving 48dp.
    Canvas(Modifier.fillMaxWidth().height(if (stagger) 48.dp else 30.dp)) {
        val barH = 8.dp.toPx()
        val width = size.width
        val barSpan = if (row.scaleMax - row.scaleMin > 0) row.scaleMax - row.scaleMin else 1.0
        // Values are clamped, so out-of-range values pin to an edge. Example: scale 0–40 on a
        // 400px width puts 10 at 100px.
        fun xOf(v: Double): Float =
            (((v - row.scaleMin) / barSpan).toFloat().coerceIn(0f, 1f)) * width
        val r = barH / 2
        val clip = Path().apply {
            addRoundRect(RoundRect(0f, 0f, width, barH, CornerRadius(r, r)))
        }
        // The pill clip rounds the outer ends of the first and last bands, so the band rectangles
        // need no corners of their own.
        clipPath(clip) {
            for (band in row.bands) {
                val x0 = xOf(band.from)
                val x1 = xOf(band.to)
                // A band with to <= from, or one lying wholly outside the scale so both ends clamp
                // to the same edge, draws nothing.
                if (x1 > x0) {
                    drawRect(
                        color = when (band.tone) {
                            RefBandTone.Low -> colLow
                            RefBandTone.Normal -> colNormal
                            RefBandTone.High -> colHigh
                            RefBandTone.Alert -> colAlert
                            RefBandTone.Critical -> colCritical
                        },
                        topLeft = Offset(x0, 0f),
                        size = Size(x1 - x0, barH),
                    )
                }
            }
        }
        // 刻度标签：水平钳边防出界；与同行前一标签间距不足时换行或丢弃
        val offsetY = barH + 4.dp.toPx()
        val lineH = 18.dp.toPx()
        val rowGap = 4.dp.toPx()
        // These hold the right edge of the last label drawn in each lane; they start at -MAX_VALUE
        // so the first label always fits.
        val laneRight = FloatArray(2) { -Float.MAX_VALUE }
        ticks.forEach { value ->
            val layout = measurer.measure(formatRefValue(value, row.decimals), labelStyle)
            val labelWidth = layout.size.width
            // The label is centred on its tick, then clamped inside the canvas; coerceAtLeast
            // keeps the upper bound at 0 when the label is wider than the canvas.
            var x = xOf(value) - labelWidth / 2f
            x = x.coerceIn(0f, (width - labelWidth).coerceAtLeast(0f))
            // 密集时交错两行
            var lane = if (stagger && x < laneRight[0] + rowGap) 1 else 0
            if (x < laneRight[lane] + rowGap) {
                if (lane == 1 && x >= laneRight[0] + rowGap) lane = 0 else return@forEach
            }
            drawText(
                layout,
                topLeft = Offset(x, offsetY + lane * lineH),
            )
            // Only this right edge is compared, so the overlap test sees labels to the left of the
            // new one, in the order ticks are drawn.
            laneRight[lane] = x + labelWidth
        }
    }
}

/**
 * 列表版微色带：取首行画无刻度标签的细色带；空 rows 不画。
 */
@Composable
fun MiniReferenceBar(reference: MetricReference, modifier: Modifier = Modifier) {
    // Only the first row is used, and nothing is drawn when rows is empty.
    val row = reference.rows.firstOrNull() ?: return
    MiniBandBar(row, modifier)
}

/**
 * 三段微色带便捷入口：[scaleMin]–[normalMin] 低、[normalMin]–[normalMax] 正常、
 * [normalMax]–[scaleMax] 高（RefBandTone.Low/Normal/High），复用同一 MiniBandBar 几何绘制。
 */
@Composable
fun MiniBandBar(
    scaleMin: Double,
    scaleMax: Double,
    normalMin: Double,
    normalMax: Double,
    modifier: Modifier = Modifier,
) {
    // The three bands cover scaleMin–normalMin, normalMin–normalMax and normalMax–scaleMax; the
    // decimals value passed below is never read, because the mini bar draws no labels.
    val bands = listOf(
        RefBand(scaleMin, normalMin, RefBandTone.Low),
        RefBand(normalMin, normalMax, RefBandTone.Normal),
        RefBand(normalMax, scaleMax, RefBandTone.High),
    )
    MiniBandBar(
        row = RefRow(scaleMin = scaleMin, scaleMax = scaleMax, bands = bands, decimals = 2),
        modifier = modifier,
    )
}

/** 微色带几何（与 [ReferenceScaleBar] 主尺同算法，无刻度标签）。 */
@Composable
private fun MiniBandBar(row: RefRow, modifier: Modifier = Modifier) {
    val colLow = refToneColor(RefBandTone.Low)
    val colNormal = refToneColor(RefBandTone.Normal)
    val colHigh = refToneColor(RefBandTone.High)
    val colAlert = refToneColor(RefBandTone.Alert)
    val colCritical = refToneColor(RefBandTone.Critical)
    // The height is fixed at 4dp and the width comes from the caller's modifier.
    Canvas(modifier.height(4.dp)) {
        val span = (row.scaleMax - row.scaleMin).takeIf { it > 0 } ?: 1.0
        fun xOf(v: Double): Float =
            (((v - row.scaleMin) / span).toFloat().coerceIn(0f, 1f)) * size.width
        // A corner radius of half the height turns the clip into a full pill.
        val r = size.height / 2
        val clip = Path().apply {
            addRoundRect(RoundRect(0f, 0f, size.width, size.height, CornerRadius(r, r)))
        }
        clipPath(clip) {
            for (band in row.bands) {
                val x0 = xOf(band.from)
                val x1 = xOf(band.to)
                if (x1 > x0) {
                    drawRect(
                        color = when (band.tone) {
                            RefBandTone.Low -> colLow
                            RefBandTone.Normal -> colNormal
                            RefBandTone.High -> colHigh
                            RefBandTone.Alert -> colAlert
                            RefBandTone.Critical -> colCritical
                        },
                        topLeft = Offset(x0, 0f),
                        size = Size(x1 - x0, size.height),
                    )
                }
            }
        }
    }
}

/**
 * Whole values print without decimals, so 40.0 becomes "40". Others get at least one decimal
 * place, so 18.5 with decimals 0 becomes "18.5". Locale.CHINA keeps '.' as the decimal separator.
 */
private fun formatRefValue(value: Double, decimals: Int): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else String.format(Locale.CHINA, "%.${decimals.coerceAtLeast(1)}f", value)
