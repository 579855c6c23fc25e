/*
 * Renders the sleep cards of the trends screen in Compose: a sleep-duration line chart, a summary
 * of the most recent night, a stacked sleep-stage chart and a list of event notes. Each card is
 * its own composable and receives per-day labels and value lists that the caller has already
 * aligned. Missing nights stay null, so the charts break at gaps instead of filling them with
 * zero. The same events list feeds both the vertical marks on the duration chart and the note
 * rows, and both use eventColor, so a row's dot matches its mark's colour.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.chart.FsChart
import com.vellenex.app.core.ui.chart.FsChartSeries
import com.vellenex.app.core.ui.chart.FsHorizontalMark
import com.vellenex.app.core.ui.chart.FsSeriesType
import com.vellenex.app.core.ui.chart.FsVerticalMark
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.sleepBreakdown

/**
 * 睡眠相关卡片：
 * - 睡眠时长：折线 + 事件竖线 + 个人均值横线（有效记录不少于 3 晚时）；底部脚注口径。
 * - 最近一晚汇总：三格「总睡眠时长／深睡／清醒」，深睡/清醒缺失时显示「—」。
 * - 睡眠分期：分期堆叠柱；无任何分期数据时只显示说明文字。
 * - 事件标注：逐条列出事件日期、类型与说明。
 */

@Composable
internal fun TrendsSleepDurationSection(labels: List<String>, totals: List<Float?>, winLabel: String, events: List<TrendEvent>) {
    FsSectionCard("$winLabel 睡眠时长", { FsStatusChip("设备同步", tone = FsTone.Neutral) }) {
        // A baseline exists only when at least three nights have data. For example, totals [420,
        // null, 400, 410] leave three values, which average to 410f. With only two non-null
        // nights, personalAvg is null, so no horizontal mark is drawn.
        val personalAvg = totals.filterNotNull().takeIf { it.size >= 3 }?.average()?.toFloat()
        // Each event becomes a vertical mark at its date. The average's label drops the fraction
        // through toInt, so 410.7 shows as 410.
        FsChart(
            labels = labels,
            series = listOf(
                FsChartSeries(name = "总睡眠时长", values = totals, color = fsChartColor(FsChartColors.gold), type = FsSeriesType.Line, area = true),
            ),
            unit = "分钟",
            showLegend = false,
            verticalMarks = events.map { FsVerticalMark(it.date, eventColor(it.kind), it.label) },
            horizontalMark = personalAvg?.let { FsHorizontalMark(it, fsChartColor(FsChartColors.jadeMid), "个人均值 ${it.toInt()} 分钟") },
        )
        ChartFootnote()
        // The caption branches on the same null check as horizontalMark, so the text always
        // matches whether the reference line is drawn.
        Text(
            text = if (personalAvg != null) "设备同步的睡眠汇总；缺失夜断开，不补造、不平滑；参考线为当前窗口内个人均值，不是医学阈值。"
            else "设备同步的睡眠汇总；缺失夜断开，不补造、不平滑；有效记录少于 3 晚，暂不形成个人基线参考线。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
        )
    }
}

@Composable
internal fun TrendsLastNightSection(dates: List<String>, sleepByDate: Map<String, List<SampleEntity>>) {
    // 最新的有睡眠日（若最新日缺睡眠则向前取最近一晚）
    val last = dates.lastOrNull { sleepByDate[it] != null } ?: return
    // The date was chosen only because its map entry is non-null. If that entry is an empty list,
    // maxByOrNull returns null and the whole card is skipped. Otherwise the sample with the latest
    // observedAtMillis is used.
    val night = sleepByDate[last]?.maxByOrNull { it.observedAtMillis } ?: return
    val total = night.value.toInt()
    // The breakdown may be null. When it is, or when a single field is null, the deep and awake
    // cells show — rather than 0.
    val b = night.sleepBreakdown()
    FsSectionCard(title = "最近一晚汇总（$last）") {
        // The equal weight on each cell splits the row width into thirds.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            LastNightCell("${total / 60}小时${total % 60}分", "总睡眠时长", FsTheme.colors.brand, Modifier.weight(1f))
            LastNightCell(b?.deepMinutes?.let { "${it.toInt()}分" } ?: "—", "深睡", FsTheme.colors.brandDark, Modifier.weight(1f))
            LastNightCell(b?.awakeMinutes?.let { "${it.toInt()}分" } ?: "—", "清醒", FsTheme.colors.inkA(0.8f), Modifier.weight(1f))
        }
        Text("按设备推算，仅供趋势参考；缺失分期显示「—」，不以 0 补齐。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

@Composable
private fun LastNightCell(value: String, label: String, valueColor: Color, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.paper)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(value, style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold), color = valueColor)
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

@Composable
internal fun TrendsSleepStagesSection(labels: List<String>, deep: List<Float?>, light: List<Float?>, rem: List<Float?>, awake: List<Float?>, winLabel: String) {
    // 分期堆叠（仅真实分期参与；缺失不以 0 补齐）
    val stageSeries = buildList {
        // A stage is added only if at least one day has a value, so a stage with no data leaves no
        // empty series behind. The list order here is the order the stacked chart receives the
        // series.
        if (awake.any { it != null }) add(FsChartSeries("清醒", awake, fsChartColor(FsChartColors.jadePale), FsSeriesType.Bar))
        if (rem.any { it != null }) add(FsChartSeries("REM", rem, fsChartColor(FsChartColors.jadeLight), FsSeriesType.Bar))
        if (light.any { it != null }) add(FsChartSeries("浅睡", light, fsChartColor(FsChartColors.jadeMid), FsSeriesType.Bar))
        if (deep.any { it != null }) add(FsChartSeries("深睡", deep, fsChartColor(FsChartColors.jadeDeep), FsSeriesType.Bar))
    }
    FsSectionCard("$winLabel 睡眠分期", { FsStatusChip("按设备推算", tone = FsTone.Neutral) }) {
        // When no stage has any data, the card shows only an explanation and no chart or footnote.
        if (stageSeries.isEmpty()) {
            Text("当前设备同步的睡眠汇总未包含分期；本卡不渲染分期堆叠，也不以 0 补齐。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else {
            // Setting yMin to 0 anchors the stacked bars at zero rather than at the smallest
            // value.
            FsChart(labels = labels, series = stageSeries, yMin = 0f, stacked = true, unit = "分钟")
            ChartFootnote()
        }
    }
}

@Composable
internal fun TrendsEventNoteSection(events: List<TrendEvent>) {
    // 事件注脚
    FsSectionCard(title = "事件标注") {
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows follow the list order. An empty list leaves only the closing caption.
            events.forEach { e ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(eventColor(e.kind)))
                    Spacer(Modifier.width(8.dp))
                    // The fixed 40dp date column lines the chips up vertically across rows.
                    Text(e.date, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(40.dp))
                    FsStatusChip(e.kind.label, tone = FsTone.Neutral)
                    Spacer(Modifier.width(8.dp))
                    Text(e.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.weight(1f))
                }
            }
        }
        Text("事件仅作时间与背景标注（实际任务 / 复盘意向），不自动推断因果。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
