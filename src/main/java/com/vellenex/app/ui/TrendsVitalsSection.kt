/*
 * Two composables draw vitals trend cards: one for heart rate with HRV, and one for blood oxygen.
 * Each puts an FsChart inside an FsSectionCard titled with the window label. The chart gets
 * per-day value lists aligned with labels, where null marks a missing day, plus a translucent band
 * from each DailyStat's max and min and one vertical mark per event. Below the chart each card
 * shows the shared footnote, a sample-quality line and a caption.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.chart.FsChart
import com.vellenex.app.core.ui.chart.FsChartAxis
import com.vellenex.app.core.ui.chart.FsChartBand
import com.vellenex.app.core.ui.chart.FsChartSeries
import com.vellenex.app.core.ui.chart.FsSeriesType
import com.vellenex.app.core.ui.chart.FsVerticalMark

// ════════════════════════════════════════════════════════════════
// Vitals · 心率与 HRV（心率线 + 日最大/最小带；HRV 柱，右轴）
// ════════════════════════════════════════════════════════════════
@Composable
fun TrendsHrvSection(
    labels: List<String>,
    hr: List<Float?>,
    hrv: List<Float?>,
    hrStats: List<DailyStat>,
    hrvStats: List<DailyStat>,
    winLabel: String,
    events: List<TrendEvent>,
) {
    val jade = fsChartColor(FsChartColors.jade)
    val jadeHair = fsChartColor(FsChartColors.jadeHair)
    FsSectionCard(title = "$winLabel 心率与 HRV") {
        // Heart rate is drawn as a line in bpm, and HRV as bars on the right axis in ms, so each
        // keeps its own scale. The band is built from hrStats only, so it shows the heart-rate
        // range and not the HRV range.
        FsChart(
            labels = labels,
            series = listOf(
                FsChartSeries("心率（日均）", hr, jade, FsSeriesType.Line),
                FsChartSeries("HRV", hrv, jadeHair, FsSeriesType.Bar,
                    axis = FsChartAxis.Right, barMaxWidthDp = 14),
            ),
            unit = "bpm", unitRight = "ms",
            bands = listOf(FsChartBand(hrStats.map { it.max }, hrStats.map { it.min }, jade.copy(alpha = 0.10f))),
            verticalMarks = events.map { FsVerticalMark(it.date, eventColor(it.kind), it.label) },
        )
        ChartFootnote()
        // Both stat lists go in under one combined label, whereas the blood-oxygen card passes a
        // single list.
        SampleQualityLine(hrStats, hrvStats, "心率 / HRV")
        Text(
            "心率与 HRV 为设备同步记录的日均值；浅色带为当日最小值–最大值；缺失日断开，不补造。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
}

// ════════════════════════════════════════════════════════════════
// Vitals · 血氧（日均线 + 当日最低/最高带）
// ════════════════════════════════════════════════════════════════
@Composable
fun TrendsSpo2Section(
    labels: List<String>,
    spo2: List<Float?>,
    stats: List<DailyStat>,
    winLabel: String,
    events: List<TrendEvent>,
) {
    val blue = fsChartColor(FsChartColors.info)
    FsSectionCard(title = "$winLabel 血氧") {
        // With startAtZero false, the axis is not forced down to zero.
        FsChart(
            labels = labels,
            series = listOf(
                FsChartSeries("血氧（日均）", spo2, blue, FsSeriesType.Line),
            ),
            unit = "%",
            startAtZero = false,
            bands = listOf(FsChartBand(stats.map { it.max }, stats.map { it.min }, blue.copy(alpha = 0.10f))),
            verticalMarks = events.map { FsVerticalMark(it.date, eventColor(it.kind), it.label) },
            showPoints = true,
        )
        ChartFootnote()
        SampleQualityLine(stats, "血氧")
        // This takes the lowest non-null daily mean. If the list is empty or every entry is null,
        // mn is null and no caption is shown. toInt truncates, so 94.7 shows as 94%.
        val mn = spo2.filterNotNull().minOrNull()
        if (mn != null) Text(
            "窗口内最低日均 ${mn.toInt()}%；浅色带覆盖当日最低–最高，单次值以设备同步为准。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
}
