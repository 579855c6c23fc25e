/*
 * Turns a pathway's tier, plan start time, stage and required-task counts into a display model
 * with a headline and a one-line detail. The tier picks a track, and elapsed whole days are
 * checked against the approved window. The stage resolves to a label and a daily cap. Only the
 * Reversal track with a completed window sets canJudgeEffective and gets the judging headline.
 */
package com.vellenex.app.domain.exam

import com.vellenex.app.domain.theory.ReversalTrack
import com.vellenex.app.domain.theory.ReversalTracks
import com.vellenex.app.domain.theory.SteadyStages
import kotlin.math.roundToInt

/**
 * 可逆窗口作战板。
 *
 * 按轨道、批准窗口进度与阶段生成标题与明细；
 * 只有逆转轨且已满批准窗口时才可判断效果，未满窗不输出「逆转达成」。
 */
object ReversalWindowBoard {

    private const val DAY_MILLIS = 86_400_000L

    fun build(
        pathwayName: String,
        tier: String?,
        windowDays: Int?,
        planStartedAtMillis: Long,
        nowMillis: Long,
        stageName: String?,
        requiredDone: Int,
        requiredTotal: Int,
        evidenceLabel: String
    ): ReversalWindowBoardModel {
        val track = ReversalTracks.of(tier)
        // Counts whole days since the plan started, rounded down, so 2.5 days gives 2; a
        // non-positive start counts as 0, and a clock earlier than the start is clamped to 0.
        val elapsed =
            if (planStartedAtMillis <= 0) 0
            else ((nowMillis - planStartedAtMillis).coerceAtLeast(0) / DAY_MILLIS).toInt()
        val stageIndex = SteadyStages.indexOf(stageName)
        // A stage that SteadyStages does not index falls back to its raw name, or to a placeholder
        // if it is blank.
        val stageTitle = when {
            stageIndex >= 0 -> SteadyStages.labels[stageIndex]
            stageName.isNullOrBlank() -> "阶段未识别"
            else -> stageName
        }
        val dailyCap = SteadyStages.maxDailyRequired(stageIndex)
        // Rounds the completion percent, so 3 of 7 gives 43; a zero or negative total gives 0
        // instead of dividing by zero.
        val pct = if (requiredTotal <= 0) 0 else ((requiredDone.toDouble() / requiredTotal) * 100).roundToInt()
        // A null or non-positive window is never ready; a 30-day window is ready from day 30.
        val windowReady = windowDays != null && windowDays > 0 && elapsed >= windowDays
        val effectiveCanJudge = track == ReversalTrack.Reversal && windowReady

        val headline = when (track) {
            ReversalTrack.Reversal ->
                if (effectiveCanJudge) "已满可逆窗口 · 只按指标是否进入目标区间判断，不写治愈"
                else "可逆窗口作战中 · 未满窗不输出「逆转达成」"
            ReversalTrack.Improvement -> "改善跟踪 · 不设逆转目标"
            ReversalTrack.FollowUp -> "随访协同 · 不设逆转/改善承诺"
        }
        val windowPart = if (windowDays != null && windowDays > 0)
            "窗口 ${elapsed.coerceAtMost(windowDays)}/${windowDays} 天" else "未设定批准窗口"
        val detail = "$windowPart · 阶段「$stageTitle」每日最多 $dailyCap 件 · 执行 $pct% · $evidenceLabel"

        return ReversalWindowBoardModel(
            pathwayName = pathwayName,
            trackLabel = track.label,
            tier = tier?.uppercase().orEmpty().ifBlank { "—" },
            windowDays = windowDays,
            daysElapsed = elapsed,
            stageTitle = stageTitle,
            maxDailyRequired = dailyCap,
            requiredDone = requiredDone,
            requiredTotal = requiredTotal,
            executionPct = pct,
            evidenceLabel = evidenceLabel,
            canJudgeEffective = effectiveCanJudge,
            headline = headline,
            detail = detail
        )
    }
}
