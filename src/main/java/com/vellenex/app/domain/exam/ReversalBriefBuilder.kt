/*
 * Turns one Input into two plain-text reports: a numbered management summary and a shorter brief.
 * Both show the execution rate as a rounded percentage and the tier through the label that
 * ReversalTracks.of returns. Sections that depend on optional data appear only when that data is
 * present.
 */
package com.vellenex.app.domain.exam

import com.vellenex.app.data.journey.ReviewStats
import com.vellenex.app.domain.theory.ReversalTracks
import kotlin.math.roundToInt

/**
 * Builds the reversal management summary and the family-doctor brief text
 * from review stats and indicator lines.
 * Pure domain — no Android dependencies.
 */
object ReversalBriefBuilder {

    /**
     * Only managementSummary reads windowDays, daysElapsed and examSummary; familyDoctorBrief
     * ignores them.
     */
    data class Input(
        val subjectLabel: String,
        val pathwayName: String,
        val tier: String?,
        val examSummary: String? = null,
        val stats: ReviewStats,
        val evidenceDaysLabel: String,
        val indicatorLines: List<String>,
        val redFlags: List<String> = emptyList(),
        val nextReviewLabel: String = "按复盘节奏",
        val windowDays: Int? = null,
        val daysElapsed: Int? = null,
    )

    fun managementSummary(input: Input): String {
        val track = ReversalTracks.of(input.tier)
        /**
         * A fraction is scaled to a whole percent, e.g. 0.857 becomes 85.7, which rounds to 86.
         */
        val pct = (input.stats.executionRate * 100).roundToInt()
        /**
         * The window text needs both windowDays and daysElapsed; if either is null, the
         * unset-window sentence is used instead.
         */
        val windowLine = if (input.windowDays != null && input.daysElapsed != null) {
            // The comparison is strict, so with a 90-day window, 90 elapsed days already selects
            // the full-window sentence.
            if (input.daysElapsed < input.windowDays) {
                "批准窗口 ${input.windowDays} 天，已运行约 ${input.daysElapsed} 天；未满窗不输出「有效/逆转达成」。"
            } else {
                "已满批准窗口 ${input.windowDays} 天；是否进入目标区间见指标事实，不写成治愈。"
            }
        } else {
            "观察窗口未设定，本摘要只报告过程与事实。"
        }
        val sb = StringBuilder().apply {
            append("【安和馆 · 逆转管理摘要】\n")
            append("主体：${input.subjectLabel}\n")
            append("路径：${input.pathwayName} · 说明：${track.label}\n")
            append("复盘窗口：${input.stats.windowLabel}\n\n")
            append("一、执行（做没做到）\n")
            append("必做 ${input.stats.requiredDone}/${input.stats.requiredTotal} · 执行率 $pct%\n\n")
            append("二、资料（能不能判断）\n")
            append(input.evidenceDaysLabel).append("\n\n")
            append("三、指标（有没有变化）\n")
            // An empty list still prints a placeholder line, so section three is never blank.
            if (input.indicatorLines.isEmpty()) {
                append("暂无可用指标记录。\n")
            } else {
                input.indicatorLines.forEach { line -> append("· $line\n") }
            }
            append("\n四、窗口与说明\n")
            append(windowLine)
            append("\n「逆转」只指批准窗口内指标进入目标区间并维持；未达窗口只记改善或随访。\n")
            // A null or blank exam summary drops section five, but section six keeps its number,
            // so "六" can follow "四" directly.
            input.examSummary?.takeIf { it.isNotBlank() }?.let {
                append("\n五、体检结论引用\n")
                append(it).append('\n')
            }
            if (input.redFlags.isNotEmpty()) {
                append("\n六、红旗\n")
                input.redFlags.forEach { flag -> append("· $flag\n") }
            }
            append("\n下次复盘：${input.nextReviewLabel}\n")
            append("本摘要仅供健康管理协同，不构成诊断或疗效承诺。")
        }
        return sb.toString().trim()
    }

    /**
     * The output is more compact and has no window-status line, even when windowDays and
     * daysElapsed are set.
     */
    fun familyDoctorBrief(input: Input): String {
        val track = ReversalTracks.of(input.tier)
        val pct = (input.stats.executionRate * 100).roundToInt()
        val sb = StringBuilder().apply {
            append("【家医可读 · 逆转进展简报】\n")
            append("${input.subjectLabel} · ${input.pathwayName} · ${track.label}\n")
            append("窗口：${input.stats.windowLabel}\n")
            append("执行：$pct%（${input.stats.requiredDone}/${input.stats.requiredTotal}）\n")
            append("资料：${input.evidenceDaysLabel}\n")
            append("指标：\n")
            if (input.indicatorLines.isEmpty()) {
                append("· 暂无\n")
            } else {
                // Only the first five indicator lines are listed; with seven lines, the last two
                // are left out without any note.
                input.indicatorLines.take(5).forEach { line -> append("· $line\n") }
            }
            if (input.redFlags.isNotEmpty()) {
                // All red flags go on a single line, separated by a full-width semicolon.
                append("红旗：${input.redFlags.joinToString("；")}\n")
            }
            append("建议复诊点：${input.nextReviewLabel}\n")
            append("说明：「逆转」只指批准窗口内指标进入目标区间并维持；未达窗口只记改善或随访。\n")
        }
        // The trim drops the trailing newline left by the final line.
        return sb.toString().trim()
    }
}
