/*
 * Renders a card that compares daily sleep duration in a baseline window against an evaluation
 * window. When the caller's flag is false, only a caption appears; otherwise the two value lists
 * are drawn as chart series over labels built from the days. The labels, the series and the anchor
 * mark all depend on the same formatter, so the anchor day's label only matches an x label when it
 * is formatted the same way.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.chart.FsChart
import com.vellenex.app.core.ui.chart.FsChartSeries
import com.vellenex.app.core.ui.chart.FsVerticalMark
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/**
 * Baseline-window vs evaluation-window sleep duration card. Both series share the
 * [compareDays] labels, and the anchor day is marked with a gold vertical line
 * labelled "基线日". Without comparison data only an explanatory caption is shown.
 */
@Composable
internal fun A31SleepCompareSection(
    hasCompareData: Boolean,
    compareDays: List<LocalDate>,
    compareLabelFmt: DateTimeFormatter,
    preSleep: List<Float?>,
    postSleep: List<Float?>,
    anchorDate: LocalDate,
) {
    FsSectionCard(
        "基线窗 vs 评价窗 · 睡眠时长",
        {
            Text(
                "分钟",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
        }
    ) {
        // The branch depends only on hasCompareData; the lists are not checked here, so a true
        // flag with empty lists still reaches the chart.
        if (!hasCompareData) {
            Text(
                "当前窗口内没有睡眠汇总记录：无法做前后对照，也不生成虚构曲线。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
        } else {
            // preSleep and postSleep are passed unchanged next to these labels, so their order
            // must follow compareDays; null entries are allowed by their Float? type.
            val compareLabels = compareDays.map { it.format(compareLabelFmt) }
            FsChart(
                labels = compareLabels,
                series = listOf(
                    FsChartSeries("基线窗", preSleep, FsTheme.colors.brand),
                    FsChartSeries("评价窗", postSleep, FsTheme.colors.info)
                ),
                height = 180.dp,
                unit = "分钟",
                // Gold vertical mark on the anchor day.
                verticalMarks = listOf(
                    FsVerticalMark(
                        atLabel = anchorDate.format(compareLabelFmt),
                        color = FsTheme.colors.goldDeep,
                        text = "基线日"
                    )
                )
            )
            // This caption sits below the chart inside the same card and appears only when
            // comparison data exists.
            Text(
                "两条线按基线日分段；缺失日断开，不插值。前后对照只说明观察变化，不据此判断疾病好转或处方有效。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
        }
    }
}
