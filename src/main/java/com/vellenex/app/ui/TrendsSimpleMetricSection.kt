/*
 * Renders one trend metric as a section card, drawing a line for each named series of daily stats,
 * a shaded band per series and a vertical mark per event, then footnotes. The metric spec for the
 * tab decides the title, unit and chip, and whether the caption describes measured or inferred
 * data.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.chart.FsChart
import com.vellenex.app.core.ui.chart.FsChartBand
import com.vellenex.app.core.ui.chart.FsChartSeries
import com.vellenex.app.core.ui.chart.FsSeriesType
import com.vellenex.app.core.ui.chart.FsVerticalMark

/** 单图 + 可信度标注（按设备推算时需标明）。 */
@Composable
fun TrendsSimpleMetricSection(
    tab: TrendTab,
    labels: List<String>,
    seriesStats: List<Pair<String, List<DailyStat>>>,
    winLabel: String,
    events: List<TrendEvent>,
) {
    // When METRIC_SPEC has no entry for the tab, the composable returns early and draws nothing at
    // all.
    val sp = METRIC_SPEC[tab] ?: return
    // Series colours cycle by index, so a fourth series reuses the first (i = 3 gives 3 % 3 = 0).
    // Each band takes its series' colour at 10% alpha.
    val palette = listOf(
        fsChartColor(FsChartColors.seriesWarn),
        fsChartColor(FsChartColors.gold),
        fsChartColor(FsChartColors.seriesPurple),
    )
    FsSectionCard(
        title = "$winLabel ${sp.name}",
        trailing = {
            FsStatusChip(
                label = if (sp.measured) "设备实测" else "按设备推算",
                tone = if (sp.measured) FsTone.Jade else FsTone.Gold,
            )
        },
    ) {
        // Lines plot each day's avg. With a single series the line gets an area fill and no
        // legend, and with two or more the legend shows. Each band passes the series' daily max
        // and min lists.
        FsChart(
            labels = labels,
            series = seriesStats.mapIndexed { i, (name, stats) ->
                FsChartSeries(
                    name = name,
                    values = stats.map { it.avg },
                    color = palette[i % palette.size],
                    type = FsSeriesType.Line,
                    area = seriesStats.size == 1,
                )
            },
            unit = sp.unit,
            showLegend = seriesStats.size > 1,
            verticalMarks = events.map { FsVerticalMark(it.date, eventColor(it.kind), it.label) },
            bands = seriesStats.mapIndexed { i, (_, stats) ->
                FsChartBand(stats.map { it.max }, stats.map { it.min }, palette[i % palette.size].copy(alpha = 0.10f))
            },
        )
        ChartFootnote()
        // Sample quality is judged over every series' stats flattened into one list, not per
        // series.
        SampleQualityLine(seriesStats.flatMap { it.second }, sp.name)
        // Inferred metrics also cite sp.sampling in the caption.
        Text(
            text = if (sp.measured) {
                "设备实测记录；折线为日均值，浅色带为当日最小值–最大值；缺失日断开，不做填补。"
            } else {
                "${sp.name}为按设备推算（${sp.sampling}），折线为日均值、浅色带为当日波动范围；仅趋势参考，不作诊断依据。"
            },
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
