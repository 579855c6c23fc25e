/*
 * Renders two health-metric cards from lists of timed readings. ArchiveTrendTab keeps only
 * readings from the last seven local calendar days and groups them by date. It builds per-day
 * mean, minimum and maximum lists aligned to a fixed seven-slot axis, draws them as a line and a
 * band, then picks a reference range by metric key. HrZoneCard sorts heart-rate readings and gives
 * each one an estimated duration from its neighbours. It adds those durations into four fixed
 * zones and shows the shares as a ring and a percentage list. Both cards recompute their derived
 * lists from `remember` blocks keyed on the incoming readings.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.chart.FsChart
import com.vellenex.app.core.ui.chart.FsChartBand
import com.vellenex.app.core.ui.chart.FsChartSeries
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.data.model.DerivedKind

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * 近 7 天趋势 tab：按天聚合（日均值折线 + 当日最小-最大范围带），
 * 缺失日断线、不插值；下附记录天数、低可信记录计数与参照区间。
 */
@Composable
fun ArchiveTrendTab(
    spec: MetricSpec,
    points: List<LivePoint>,
    key: MetricKey,
    onNavigate: (String) -> Unit,
) {
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    // For today D the list runs D-6 through D, oldest first, so every later per-day list has
    // exactly seven entries in left-to-right time order.
    val recent = (6 downTo 0).map { today.minusDays(it.toLong()) }
    val recentSet = recent.toSet()
    val series = remember(points) {
        // Each reading's epoch millis is converted to a local date in the device zone, so the day
        // boundaries follow local midnight, not UTC.
        points.filter { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() in recentSet }
            .sortedBy { it.atMillis }
    }
    if (series.isEmpty()) {
        // 近 7 天无记录时显示空状态，并引导去测量。
        FsSectionCard(title = "近 7 天趋势") {
            FsEmptyState(
                title = "近 7 天暂无历史序列",
                hint = "该指标近 7 天无设备同步记录；不生成虚构曲线，也不把更早数据冒充为近期趋势。",
                action = {
                    FsButtonGhost("去测量", onClick = remember(onNavigate) { { onNavigate("app/measure") } })
                },
            )
        }
        // Returning here skips the whole chart section, so nothing below runs when the seven-day
        // window has no readings.
        return
    }
    // 日聚合：均值线 + 当日最小-最大范围带（x 轴恒为近 7 天，缺量天为 null → 断线）。
    val byDate = remember(series) { series.groupBy { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() } }
    // groupBy only creates a key for a date that has readings, so a present entry is non-empty.
    // For values 60, 70 and 80 on one day the entry is 70.0. A day with no readings stays null,
    // which breaks the line there.
    val avgData = recent.map { d -> byDate[d]?.takeIf { it.isNotEmpty() }?.map { p -> p.value.toDouble() }?.average()?.toFloat() }
    // The per-day extremes are also null on empty days. The maximum list is passed as the band's
    // first edge and the minimum as its second.
    val minData = recent.map { d -> byDate[d]?.minOfOrNull { p -> p.value } }
    val maxData = recent.map { d -> byDate[d]?.maxOfOrNull { p -> p.value } }
    // Any quality code other than exactly "good" counts as low confidence, including unknown
    // codes.
    val lowCount = series.count { it.qualityCode != "good" }
    val brandColor = FsTheme.colors.brand
    val dayFormatter = DateTimeFormatter.ofPattern("MM/dd", Locale.CHINA)
    FsSectionCard(
        title = "近 7 天趋势",
        trailing = { Text(spec.unit, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        FsChart(
            labels = recent.map { it.format(dayFormatter) },
            series = listOf(FsChartSeries(spec.name, avgData, brandColor)),
            showPoints = true,
            height = 160.dp,
            unit = spec.unit,
            showLegend = false,
            bands = listOf(FsChartBand(maxData, minData, brandColor.copy(alpha = 0.10f))),
        )
        androidx.compose.foundation.layout.Spacer(Modifier.height(FsTheme.space.sm))
        // A day counts as recorded when it has at least one reading in the window, so the count
        // ranges from 1 to 7 once the empty case has returned.
        val recordedDays = recent.count { byDate[it] != null }
        Text(
            "$recordedDays/7 天有记录 · 共 ${series.size} 条" +
                if (lowCount > 0) " · 低可信 $lowCount 条（保留原值）" else " · 全部合格",
            color = if (lowCount > 0) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            "折线为日均值，浅色带为当日最小值–最大值；缺失日断开，不插值。",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
        // 参照区间：体脂按全部读数、睡眠用固定参照，其余先取权威区间，缺省时用个人基线。
        val reference = if (key == MetricKey.Body) {
            // The reference is computed from every reading passed in, not only the seven-day
            // window. This is also true of the personal baseline below.
            MetricReferenceCatalog.bodyFat(points.map { it.value.toDouble() })
        } else if (key == MetricKey.Sleep) {
            com.vellenex.app.data.content.MetricReferenceCatalog.sleepMinutes()
        } else {
            // The personal baseline is built only when the catalogue returns null for this key.
            MetricReferenceCatalog.of(key)
                ?: MetricReferenceCatalog.personal(key, points.map { it.value.toDouble() })
        }
        androidx.compose.foundation.layout.Spacer(Modifier.height(FsTheme.space.xs))
        MetricReferenceBody(reference)
        // 口径说明：血糖与设备推算项（VendorDerived）仅作趋势参考，其余为设备实测。
        val origin = if (key == MetricKey.Bg || spec.derivedKind == DerivedKind.VendorDerived) {
            "按设备推算项：仅趋势参考，不用于确诊或改善认定；换设备/换算法形成方法断点。"
        } else {
            "实测项：数据来自设备采集，统计方式见「关于」。"
        }
        Text(
            origin,
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}

// ===== 心率设备分布（不虚构带）=====

/** 心率记录区间分布：按设备同步的离散记录与采样间隔估算各区间占比，不画范围带。 */
@Composable
fun HrZoneCard(points: List<LivePoint>) {
    // Each zone is half-open, from min inclusive up to max exclusive. A reading of exactly 100
    // therefore lands in the third zone, and the last zone is open-ended through Float.MAX_VALUE.
    val zones = listOf(
        HrZone("< 60", 0f, 60f, FsTheme.colors.info),
        HrZone("60 ~ 100", 60f, 100f, FsTheme.colors.brand),
        HrZone("100 ~ 120", 100f, 120f, FsTheme.colors.goldDeep),
        HrZone("≥ 120", 120f, Float.MAX_VALUE, FsTheme.colors.inkA(0.45f)),
    )
    val sorted = remember(points) { points.sortedBy { it.atMillis } }
    // 每条记录的时长取与下一条的间隔（末条取与上一条的间隔），单条记录按 5 分钟，
    // 并钳定在 1~5 分钟之间。
    val durations = remember(sorted) {
        // The durations list has the same length and order as the sorted list, so the two share an
        // index below.
        sorted.mapIndexed { i, p ->
            val gap = when {
                // A reading's duration is the gap to the next reading. Only the last reading uses
                // the gap to the previous one.
                i < sorted.lastIndex -> sorted[i + 1].atMillis - p.atMillis
                i > 0 -> p.atMillis - sorted[i - 1].atMillis
                else -> 5 * 60_000L
            }
            // With readings at minutes 0, 2 and 20, the gaps are 2, 18 and 18 minutes, which clamp
            // to 2, 5 and 5. A lone reading gets 5 minutes, and a 30-second gap becomes 1 minute.
            gap.coerceIn(60_000L, 5 * 60_000L)
        }
    }
    // 每条记录计入首个匹配区间；未落入任何区间的读数计入最后一档。
    val zoneMillis = LongArray(zones.size)
    sorted.forEachIndexed { i, p ->
        val zoneIndex = zones.indexOfFirst { p.value >= it.min && p.value < it.max }.takeIf { it >= 0 }
            ?: zones.lastIndex
        zoneMillis[zoneIndex] += durations[i]
    }
    // The floor of 1 keeps the divisions below from dividing by zero when there are no readings.
    val total = zoneMillis.sum().coerceAtLeast(1L)
    FsSectionCard(title = "心率记录分布") {
        if (sorted.isEmpty()) {
            Text("暂无设备心率记录，无法统计分布。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                androidx.compose.foundation.layout.Box(
                    modifier = Modifier.size(120.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    // 按各区间占比绘制环形弧，从 12 点方向顺时针依次排列
                    Canvas(
                        modifier = Modifier.fillMaxSize(),
                        onDraw = remember<DrawScope.() -> Unit>(zones, zoneMillis, total) {
                            {
                                val stroke = 14.dp.toPx()
                                // drawArc measures angles clockwise from 3 o'clock, so -90 starts
                                // the ring at 12 o'clock. Each arc begins where the previous
                                // non-empty one ended.
                                var start = -90f
                                zones.forEachIndexed { i, z ->
                                    val sweep = (zoneMillis[i].toFloat() * 360f) / total.toFloat()
                                    if (sweep > 0f) {
                                        drawArc(z.color, startAngle = start, sweepAngle = sweep, useCenter = false,
                                            style = Stroke(stroke, cap = StrokeCap.Butt))
                                        start += sweep
                                    }
                                }
                            }
                        },
                    )
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("设备记录", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        // The centre label shows the number of readings, not the summed duration
                        // used for the ring.
                        Text("${sorted.size} 条", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    }
                }
                androidx.compose.foundation.layout.Spacer(Modifier.width(FsTheme.space.md))
                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    zones.forEachIndexed { i, z ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            androidx.compose.foundation.layout.Box(
                                modifier = Modifier.size(8.dp).clip(androidx.compose.foundation.shape.CircleShape).background(z.color),
                            )
                            Text(z.label, modifier = Modifier.padding(start = 8.dp), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                            androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                            // The text uses the same millisecond totals as the ring, so a zone
                            // with 15 of 40 minutes shows 37.5%.
                            Text(String.format(Locale.CHINA, "%.1f%%", zoneMillis[i] * 100.0 / total.toDouble()), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                        }
                    }
                }
            }
            androidx.compose.foundation.layout.Spacer(Modifier.height(FsTheme.space.sm))
            Text(
                "按设备同步的离散心率记录与采样间隔估算占比（单记录上限 5 分钟），不是连续心率监测，也不构成运动区间、正常/异常判断或医学结论。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}
