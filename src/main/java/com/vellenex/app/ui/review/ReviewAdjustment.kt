/*
 * Turns window stats, data coverage and metric improvement counts into one read-only suggestion
 * card. The card carries a headline, a reason quoting this window's percentages, and route strings
 * for a primary exit and an optional secondary exit. suggestAdjustment tests its cases in a fixed
 * order, the first match wins, and it uses a 0.7 execution threshold and a 0.8 coverage threshold.
 */
package com.vellenex.app.ui.review

import com.vellenex.app.core.nav.R
import com.vellenex.app.data.journey.ReviewStats
import kotlin.math.roundToInt

/** 调整建议结论卡的输入（由执行/资料/指标三类汇总派生，只读）。 */
data class ReviewAdjustment(
    val kind: AdjustKind,
    val headline: String,          // 本阶段建议（大标题）
    val reason: String,            // 原因（引用本窗口数字）
    val primaryLabel: String,      // 主出口文案
    val primaryRoute: String,
    val secondaryLabel: String? = null,
    val secondaryRoute: String? = null,
)

/**
 * Turns a 0–1 fraction into a whole percent, e.g. 0.834 → "83%".
 */
private fun pct(p: Double): String = "${(p * 100).roundToInt()}%"

/**
 * 由执行 / 资料 / 指标 三类汇总派生「调整建议结论」——只读。
 * 必做总数为 0 时返回 null。判定顺序：
 *   1. dataFirst 且资料<80% → 补资料优先
 *   2. 执行不足（执行率<70%）→ 先减负
 *   3. 资料<80% → 补资料
 *   4. 有指标但无向好 → 建议复诊，不自动改方案
 *   5. 其余 → 维持阶段继续执行
 */
fun suggestAdjustment(
    stats: ReviewStats,
    dataCoverage: Double,
    improvedCount: Int,
    metricCount: Int,
    dataFirst: Boolean = false,
): ReviewAdjustment? {
    // With no required tasks, no rate is meaningful, so no suggestion is returned.
    if (stats.requiredTotal <= 0) return null
    val e = stats.executionRate

    // Built once because two branches return it.
    val fillEvidence = ReviewAdjustment(
        AdjustKind.FillEvidence,
        "先补资料，再判断有没有效",
        "资料完整度 ${pct(dataCoverage)}，低于 80%；" +
            "设备与记录不足时，任何「有效 / 无效」结论都站不住。",
        "去补录资料", "app/onboarding",
        "设备中心", "app/device-hub",
    )

    return when {
        // dataFirst lets low coverage outrank low execution. For example, with execution 0.5 and
        // coverage 0.6, the result is FillEvidence when dataFirst is set and ReduceLoad when it is
        // not.
        dataFirst && dataCoverage < 0.8 -> fillEvidence
        e < 0.7 -> ReviewAdjustment(
            AdjustKind.ReduceLoad,
            "先把必做降到做得到的量",
            "本窗口执行率 ${pct(e)}（必做完成 ${stats.requiredDone}/${stats.requiredTotal}），低于 70%；" +
                "调整方向是先减量或改可选，而不是继续加任务。",
            "去调整任务", "app/tasks",
            "看当前方案", R.planRoute(),
        )
        dataCoverage < 0.8 -> fillEvidence
        // Reached only with execution ≥ 0.7 and coverage ≥ 0.8. If metricCount is 0, this case is
        // skipped and the result is KeepStage.
        metricCount > 0 && improvedCount == 0 -> ReviewAdjustment(
            AdjustKind.SeekProfessional,
            "执行稳定，但指标还没变化",
            "执行率 ${pct(e)}、资料完整度 ${pct(dataCoverage)} 都达标，" +
                "$metricCount 项指标暂无向好；下一步交给专业人员评估是否调整方向，本页不自动改方案。",
            "发起复诊", "app/clinical/consult",
            "调整方案", R.planRoute(),
        )
        else -> ReviewAdjustment(
            AdjustKind.KeepStage,
            "维持当前阶段继续执行",
            "执行率 ${pct(e)}、资料完整度 ${pct(dataCoverage)}" +
                " 达标；本阶段不改任务与套餐，按下一个复盘窗口再看。",
            "去今日任务", "app/tasks",
            null, null,
        )
    }
}
