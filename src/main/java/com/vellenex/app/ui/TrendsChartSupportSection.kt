/*
 * Renders small chart helpers: a fixed color per event kind, a caption summarizing sample counts
 * across daily stats, and a fixed footnote. The caption's text and color depend on whether any
 * sample is low-confidence, and the two-list overload merges two series before summarizing.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor

/**
 * With no else branch, any new EventKind needs its own branch here.
 */
@Composable
internal fun eventColor(kind: EventKind): Color = when (kind) {
    EventKind.Task ->
        fsChartColor(FsChartColors.jade)
    EventKind.Adjust ->
        fsChartColor(FsChartColors.gold)
    EventKind.Method ->
        fsChartColor(FsChartColors.seriesPurple)
}

/** One caption line beneath a chart summarizing recorded days, total samples and
 *  low-confidence samples; nothing is shown when there are no samples. */
@Composable
internal fun SampleQualityLine(stats: List<DailyStat>, label: String) {
    val total = stats.sumOf { it.count }
    // An empty list, or all counts of zero, shows no caption.
    if (total <= 0) return
    val low = stats.sumOf { it.low }
    // Counts [3, 0, 2] give days 2 and total 5.
    val days = stats.count { it.count > 0 }
    val text = buildString {
        append(label).append("：").append(days).append(" 天有记录 · 共 ").append(total).append(" 条")
        if (low > 0) append(" · 低可信 ").append(low).append(" 条（已保留原值）") else append(" · 全部合格")
    }
    Text(
        text,
        style = FsTheme.type.captionXs,
        color = if (low > 0) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.45f),
    )
}

/**
 * Days counts list entries, so one date with samples in both lists adds 2.
 */
@Composable
internal fun SampleQualityLine(
    stats: List<DailyStat>,
    other: List<DailyStat>,
    label: String,
) = SampleQualityLine(stats + other, label)

@Composable
internal fun ChartFootnote() {
    Text(
        "颜色与异常阈值来自批准规则；无规则不渲染虚构「正常/危险」。",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f),
    )
}
