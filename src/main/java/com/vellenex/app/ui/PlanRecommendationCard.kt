/*
 * Renders one PlanRecommendation as a card and holds no state of its own, so every line depends
 * only on the rec fields and the parameters. The card shows a confidence chip, pathway and stage
 * lines, status chips, the suggested tier with its price, reasons, and then a gap or block notice
 * and execution progress. It ends with action buttons built from whichever callbacks are non-null.
 * The compact flag only trims the reasons list and drops the secondary button.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.PlanConfidence
import com.vellenex.app.domain.care.PlanRecommendation

@Composable
fun PlanRecommendationCard(
    rec: PlanRecommendation,
    onViewPlan: (() -> Unit)? = null,
    onContinueToday: (() -> Unit)? = null,
    compact: Boolean = false,
) {
    // Medium and Low both map to Gold, so only High (Jade) and Blocked (Risk) are visually
    // distinct.
    val tone = when (rec.confidence) {
        PlanConfidence.High -> FsTone.Jade
        PlanConfidence.Medium -> FsTone.Gold
        PlanConfidence.Low -> FsTone.Gold
        PlanConfidence.Blocked -> FsTone.Risk
    }
    FsSectionCard(
        eyebrow = "本期方案",
        action = { FsChip(rec.confidence.label, tone = tone, small = true) },
    ) {
        // stageIndex is treated as zero-based; for example, stageIndex 2 renders as step 3/6.
        Text(rec.headline, color = FsTheme.colors.ink, style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold))
        // 路径 · 当前阶段 · 进度
        Text(
            "${rec.pathwayName} · ${rec.stageLabel}（第 ${rec.stageIndex + 1}/6 步）",
            color = FsTheme.colors.inkA(0.6f),
            style = FsTheme.type.captionXs,
        )
        // 当前工作层：本阶段主攻的层及其对应问题
        if (rec.layerFocus.isNotBlank()) {
            Text(
                "当前工作层：${rec.layerFocus} · ${rec.layerQuestion}",
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }
        // 四位一体：只列出有条目的维度，显示可用数/总数
        val coverage = rec.domainCoverage.filter { it.total > 0 }
        // Entries with total 0 are dropped first, so the whole line disappears when no entry has a
        // nonzero total.
        if (coverage.isNotEmpty()) {
            Text(
                "四位一体：" + coverage.joinToString(" · ") {
                    "${it.name} ${it.available}/${it.total}"
                },
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FsChip("基础 · ${rec.foundationLabel}", tone = FsTone.Neutral, small = true)
            if (rec.hasActivePlan) {
                FsChip("已生效", tone = FsTone.Jade, small = true)
            }
            if (rec.reviewDue) {
                FsChip("复盘到期", tone = FsTone.Gold, small = true)
            }
        }
        val tierTitle = rec.tierName
        // The tier and price row is hidden while blocked, and also when tierName is blank.
        if (!rec.blocked && tierTitle.isNotBlank()) {
            Row(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "建议组合 · $tierTitle",
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    )
                    // A duration of 0 or less is discarded by takeIf, leaving only the fixed
                    // phrase; durationWeeks 8 gives "8 周 · 按必需组件合计".
                    val dw = rec.durationWeeks
                    Text(
                        listOfNotNull(dw.takeIf { it > 0 }?.let { "$it 周" }, "按必需组件合计").joinToString(" · "),
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // A priceFen of 0 or less shows the fallback text instead of a value formatted by
                // pkgFen2yuan.
                Text(
                    if (rec.priceFen > 0) pkgFen2yuan(rec.priceFen) else "按方案核价",
                    color = FsTheme.colors.brandDark,
                    style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
        }
        // Shows at most 2 reasons in compact mode and 3 otherwise; shorter lists show all of their
        // entries.
        rec.reasons.take(if (compact) 2 else 3).forEach { reason ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                Text("·", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                Text(reason, color = FsTheme.colors.inkA(0.68f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
        // Gaps are suppressed when blocked, so the block notice below is the only notice a blocked
        // plan gets.
        if (rec.gaps.isNotEmpty() && !rec.blocked) {
            FsNoticeBar(
                text = "还缺：" + rec.gaps.joinToString("、") + "。补齐后再评估组合，不先替你假定结论。",
                tone = FsTone.Gold,
            )
        }
        // A non-null blockReason renders nothing unless blocked is also true.
        rec.blockReason?.let {
            if (rec.blocked) FsNoticeBar(text = it, tone = FsTone.Risk)
        }
        if (rec.hasActivePlan) {
            // 已生效：显示今日进度或说明
            Text(
                buildString {
                    // With no tasks today (todayTotal 0), a general explanation replaces the
                    // done/total count.
                    append(
                        if (rec.todayTotal > 0) "今日必做 ${rec.todayDone}/${rec.todayTotal}；执行结果会进入下一次复盘。"
                        else "方案已生效：按阶段生成任务，执行结果进入下一次复盘。",
                    )
                },
                modifier = Modifier.padding(top = 2.dp),
                color = FsTheme.colors.inkA(0.55f),
                style = FsTheme.type.captionXs,
            )
            // 近 7 日执行率低于 50% 时提示先完成当前方案
            if (rec.weekTotal > 0) {
                val wd = rec.weekDone
                val wt = rec.weekTotal
                // A null percentage counts as 100 in both checks, so no warning appears; pct 40
                // adds the finish-first sentence and switches the colour to goldDeep.
                val pct = rec.weekAdherencePct
                Text(
                    "近 7 日方案执行 $wd/$wt" + (pct?.let { "（${it}%）" } ?: "") +
                        if ((pct ?: 100) < 50) "；先完成当前方案，再考虑升级。" else "。",
                    color = if ((pct ?: 100) < 50) FsTheme.colors.goldDeep else FsTheme.colors.inkA(0.55f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // The row appears only if at least one callback is supplied, but it can still be empty
        // when onContinueToday is the only callback and there is no active plan.
        if (onViewPlan != null || onContinueToday != null) {
            Spacer(Modifier.height(4.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Continue-today becomes primary only when a plan is active and its callback
                // exists; otherwise control falls to the view-plan branch.
                if (rec.hasActivePlan && onContinueToday != null) {
                    FsButtonPrimary(
                        text = "继续今日任务",
                        modifier = Modifier.weight(1f),
                        onClick = onContinueToday,
                    )
                    // The secondary button is dropped in compact mode, leaving continue-today to
                    // fill the row.
                    if (onViewPlan != null && !compact) {
                        FsButtonGhost(
                            text = "查看方案",
                            modifier = Modifier.weight(1f),
                            onClick = onViewPlan,
                        )
                    }
                } else if (onViewPlan != null) {
                    // A single full-width button whose label switches to the fill-in-data wording
                    // while blocked.
                    FsButtonPrimary(
                        text = if (rec.blocked) "先补资料 / 稳基础" else "查看方案与组合",
                        modifier = Modifier.fillMaxWidth(),
                        onClick = onViewPlan,
                    )
                }
            }
        }
    }
}
