/*
 * Renders a focus analysis for the diseases a user follows, built in Jetpack Compose from the
 * app's Fs design components. A35FocusAnalysisSection is the public entry point. It shows a card
 * with a count, a summary of names and two text links, and each link hands control back through a
 * callback. FocusOverviewCard adds up counts across the whole list. FocusAnalysisCard gets one
 * disease's recommendation from PlanEngine.diseaseInsight, and the recommendation's status picks
 * both the note colour and the action button. OverviewStat and FocusAnalysisLine are small layout
 * pieces that these cards reuse.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.plan.PlanEngine

// A35：「我的慢病」聚焦分析。有关注病种时才显示。

/** 聚焦分析整体卡：我的慢病 · n 个关注 + 病种名摘要 + 引导入口。 */
@Composable
fun A35FocusAnalysisSection(
    focusDiseases: List<TcmDisease>,
    onOpenCondition: (diseaseId: String) -> Unit,
    onOpenPackage: (diseaseId: String?, tierId: String?) -> Unit,
    onOpenCoordination: () -> Unit,
    onOpenPlan: () -> Unit,
) {
    // Returning before FsSectionCard emits nothing, so an empty list leaves no card at all rather
    // than a "0 followed" header.
    if (focusDiseases.isEmpty()) return
    FsSectionCard(
        title = "我的慢病 · ${focusDiseases.size} 个关注",
    ) {
        // 关注病种名一行摘要
        Text(
            focusDiseases.joinToString("、") { it.name },
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.ink,
            maxLines = 2,
        )
        Text(
            "完整解析在「我的慢病」；关注后可启动自管方案生成今日任务，不必等医师。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(.55f),
            style = FsTheme.type.captionXs,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top,
        ) {
            // This link does not depend on which disease is listed; it only calls onOpenPlan.
            Text(
                "看套餐进度 ›",
                modifier = Modifier.clickable(onClick = onOpenPlan),
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
            Text(
                "打开首个病种 ›",
                modifier = Modifier.clickable {
                    // The early return means the list is non-empty here, so this opens the first
                    // followed disease by id; the null check matters only if that guard changes.
                    focusDiseases.firstOrNull()?.let { onOpenCondition(it.id) }
                },
                color = FsTheme.colors.brand,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
        }
    }
}

/**
 * 聚焦分析总览：关注总览统计条 + 方法边界说明。点统计数不跳转。
 */
@Composable
private fun FocusOverviewCard(list: List<TcmDisease>) {
    // Each disease falls into exactly one of ladder (tier other than "C") or followup (tier "C"),
    // so the two always add up to list.size; tiers A, B and C give 2 and 1.
    val ladder = list.count { it.tier != "C" }
    val followup = list.count { it.tier == "C" }
    val evidence = list.sumOf { it.evidenceMinSet.size }
    // Red flags are deduplicated across diseases, but evidence items are not. Two diseases with
    // two flags each, one of them shared, give seekCare 3, while their evidence sizes are simply
    // summed.
    val seekCare = list.flatMap { it.redFlags }.distinct().size
    FsSectionCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on each stat splits the row into equal thirds; the boolean gives the
            // first two stats the brand tint and the follow-up count a neutral one.
            OverviewStat(list.size.toString(), "关注慢病", Modifier.weight(1f), true)
            OverviewStat(ladder.toString(), "可逆 / 改善窗口", Modifier.weight(1f), true)
            OverviewStat(followup.toString(), "随访协同", Modifier.weight(1f), false)
        }
        Text(
            "必填最小证据 $evidence 项 · 需尽快就医情形 $seekCare 条；证据未补齐前不生成默认目标。",
            color = FsTheme.colors.inkA(.55f), style = FsTheme.type.captionXs,
        )
        Text(
            "总览只做目录数据聚合，不推断个人病情；逐项结论见下方解析卡。",
            color = FsTheme.colors.inkA(.4f), style = FsTheme.type.captionXs,
        )
    }
}

@Composable
private fun OverviewStat(n: String, label: String, modifier: Modifier, green: Boolean) {
    // clip runs before background so the fill follows the 12dp rounded corners; in the reverse
    // order the background would paint square.
    Column(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (green) FsTheme.colors.brandSoft else FsTheme.colors.inkA(.03f))
            .padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(n, color = if (green) FsTheme.colors.brand else FsTheme.colors.inkA(.7f),
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
        Text(label, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
    }
}

/**
 * 单病完整解析卡：等级、摘要、最小证据、随访、就医提醒、边界 + 引擎结论与套餐按钮。
 * 引擎结论取自 [com.vellenex.app.domain.plan.PlanEngine]。
 */
@Composable
private fun FocusAnalysisCard(
    disease: TcmDisease,
    onOpenAnalysis: () -> Unit,
    onOpenPackage: (pathway: String?, tier: String?) -> Unit,
    onOpenCoordination: () -> Unit,
) {
    // The insight is recomputed on every recomposition, and rec drives both the note colour and
    // the button branch below.
    val insight = PlanEngine.diseaseInsight(disease)
    val rec = insight.recommendation

    FsSectionCard(
        title = disease.name,
        trailing = {
            Text(
                "完整解析 ›",
                modifier = Modifier.clickable(onClick = onOpenAnalysis),
                color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
                maxLines = 1,
            )
        },
    ) {
        // 等级标签
        FsChip("${disease.tier} 级", tone = tierTone(disease.tier), compact = true)
        Spacer(Modifier.height(8.dp))

        Text(disease.summary, color = FsTheme.colors.inkA(.65f), style = FsTheme.type.captionXs)

        // 最小证据；C 级另列随访计划
        FocusAnalysisLine("最小证据", disease.evidenceMinSet.take(2).joinToString("；")
            .ifBlank { "未配置最小证据集" })
        // Only tier C gets the surveillance row. Like the evidence row above, it shows at most two
        // items, and an empty list joins to a blank string that switches to the fallback text.
        if (disease.tier == "C") {
            FocusAnalysisLine("随访计划", disease.surveillance.take(2).joinToString("；")
                .ifBlank { "按专科随访计划记录，不设改善承诺" })
        }

        // 主要就医提醒（总是显示）；无红旗原文时明确标注不得发布
        FocusAnalysisLine(
            "主要就医提醒",
            disease.redFlags.firstOrNull() ?: "未配置（不得发布）",
            highlight = true,
        )
        Text(
            "边界 · ${disease.claimBoundary}",
            color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs,
        )

        // 引擎结论行，颜色随推荐状态
        val note = buildString {
            append("引擎结论 · ${rec.reason}")
        }
        // Blocked is drawn in the risk colour and Wait in deep gold; every other status uses muted
        // ink.
        val noteColor = when (rec.status) {
            PlanEngine.PackageStatus.Blocked -> FsTheme.colors.risk
            PlanEngine.PackageStatus.Wait -> FsTheme.colors.goldDeep
            else -> FsTheme.colors.inkA(.65f)
        }
        Text(note, color = noteColor, style = FsTheme.type.captionXs)

        // 行动按钮随推荐状态分流
        Spacer(Modifier.size(FsTheme.space.sm))
        when (rec.status) {
            PlanEngine.PackageStatus.Blocked ->
                FsButtonGhost(
                    "先稳基础并转专业评估",
                    onOpenCoordination,
                    modifier = Modifier.fillMaxWidth(),
                )
            PlanEngine.PackageStatus.Wait, PlanEngine.PackageStatus.Recommended -> {
                val verb = if (rec.status == PlanEngine.PackageStatus.Wait) "先看" else "匹配"
                // The name falls back from tierName to pathwayLabel to a fixed default, and the
                // price is appended only when present. For example, Wait with no tierName,
                // pathwayLabel "X" and priceLabel "P" gives 先看「X」 · P.
                val base = "$verb「${rec.tierName ?: rec.pathwayLabel ?: "改善套餐"}」" +
                    (rec.priceLabel?.let { " · $it" } ?: "")
                // The callback receives pathwayKey rather than the displayed pathwayLabel, plus
                // tierName, so the tier argument can be null when only a pathway is known.
                FsButtonPrimary(
                    base,
                    { onOpenPackage(rec.pathwayKey, rec.tierName) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // None passes both package arguments as null, unlike the Recommended and Wait branch,
            // which forwards the engine's keys.
            PlanEngine.PackageStatus.None ->
                FsButtonGhost(
                    "按你的情况选套餐",
                    { onOpenPackage(null, null) },
                    modifier = Modifier.fillMaxWidth(),
                )
        }
    }
}

@Composable
private fun FocusAnalysisLine(label: String, value: String, highlight: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // The label is fixed at 64dp and kept to one line so values line up across rows; the value
        // takes the remaining width through weight(1f) and may wrap.
        Text(
            label,
            modifier = Modifier.width(64.dp),
            color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs,
            maxLines = 1,
        )
        // highlight switches the value to the risk colour; in this file only the seek-care
        // reminder row sets it.
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = if (highlight) FsTheme.colors.risk else FsTheme.colors.inkA(.8f),
            style = FsTheme.type.captionXs,
        )
    }
}
