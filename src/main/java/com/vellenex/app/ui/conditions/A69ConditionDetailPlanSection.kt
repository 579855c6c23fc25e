/*
 * Renders the management-plan part of a condition detail screen as up to two section cards. The
 * first card picks one of three states. An unpublished condition gets a preparing notice. A
 * prescription template whose status name is "Active" gets a summary. Anything else gets a "not
 * established" notice. The second card appears only for a published condition with a non-null
 * plan. It derives a track from the disease tier and a mode from disease, plan and track, then
 * lays out the mode and the plan's sections in a fixed order, formatting prices through
 * fen2yuanA69.
 */
package com.vellenex.app.ui.conditions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.DiseasePlan
import com.vellenex.app.data.tcm.TcmDisease
import com.vellenex.app.domain.theory.ReversalMode
import com.vellenex.app.domain.theory.ReversalTracks
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/**
 * Stateless composable: everything shown comes from the three parameters and the static lookups on
 * ReversalTracks, ReversalMode and SteadyPrescriptionRegistry, so output changes only when the
 * inputs or those lookups change.
 */
@Composable
fun A69DetailPlanSection(
    disease: TcmDisease,
    published: Boolean,
    plan: DiseasePlan?,
) {
    FsSectionCard(title = "管理方案") {
        val pathwayId = disease.legacyPathwayId
        // The registry is queried only when the disease carries a legacy pathway id; a null id
        // leaves prescription null, which falls through to the "not established" branch below.
        val prescription = pathwayId?.let { SteadyPrescriptionRegistry.byConditionId(it) }
        if (!published) {
            // 未发布病种不展示可执行方案与购买入口。
            Text(
                "方案筹备中：未发布病种不展示可执行方案与购买入口。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        } else if (prescription != null && prescription.status.name == "Active") {
            Text(
                prescription.name,
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                FsChip(
                    text = prescription.status.label,
                    tone = if (prescription.status.name == "Active") FsTone.Jade else FsTone.Gold,
                    selected = true,
                )
                FsChip(
                    text = "${prescription.stage.label} · ${prescription.version}",
                    tone = FsTone.Neutral,
                    selected = true,
                )
            }
            // Summarises only counts and burden limits (group count, daily minutes, items per
            // day), never the template's contents; the trailing sentence states that individual
            // doses are not shown.
            Text(
                "分组 ${prescription.groups.size} 组 · 每日负担 ≤ ${prescription.burdenDailyMinutes} 分钟 · ${prescription.burdenItemsPerDay} 条/日；" +
                    "仅展示已批准模板汇总，不展示个体剂量；处方须医师签署后进入处方中心。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        } else {
            Text(
                "未建立：暂无已批准方案模板。已有模板待专业确认时不展示名称、处方内容或剂量。" +
                    "平台不生成默认处方，商城不出售饮片。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // Neutral chip repeats the "not established" state so it reads the same as the other
            // status chips.
            FsChip("未建立", tone = FsTone.Neutral, selected = true)
        }
    }

    // Both conditions are required: an unpublished condition never shows the pathway card even
    // when a plan exists, and a published one without a plan shows only the first card.
    if (published && plan != null) {
        // The track depends only on the tier; the mode combines it with the disease and plan, so
        // the same plan can yield different modes for different tiers.
        val track = ReversalTracks.of(disease.tier)
        val mode = ReversalMode.of(disease, plan, track)
        // Tone is chosen from the mode key: "reversal" gets jade, "improvement" gets gold, and
        // every other key, including unknown ones, gets neutral.
        val modeTone = when (mode.key) {
            "reversal" -> FsTone.Jade
            "improvement" -> FsTone.Gold
            else -> FsTone.Neutral
        }
        FsSectionCard(
            title = "稳态重建路径",
            trailing = {
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Header chips show the mode label plus a fixed chip marking the plan data as
                    // awaiting institutional approval.
                    FsChip(text = mode.label, tone = modeTone, selected = true)
                    FsChip(
                        text = "方案数据 · 待机构批准",
                        tone = FsTone.Neutral,
                        selected = true,
                    )
                }
            },
        ) {
            Text(
                "模式 · ${mode.label}",
                color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
            )
            Text(
                mode.definition,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                "目标：${mode.goalType}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            Text(
                "窗口：${mode.windowRule}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // Each optional mode list is rendered only when non-empty and joined with a full-width
            // semicolon; for example two nodes "A" and "B" give "专业节点：A；B".
            if (mode.professionalNodes.isNotEmpty()) {
                Text(
                    "专业节点：${mode.professionalNodes.joinToString("；")}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // Stop conditions use the risk colour so they stand out from the neutral captions
            // around them.
            if (mode.stopConditions.isNotEmpty()) {
                Text(
                    "停止条件：${mode.stopConditions.joinToString("；")}",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            if (mode.familyActions.isNotEmpty()) {
                Text(
                    "家庭可做：${mode.familyActions.joinToString("；")}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            // The claim boundary is always shown, in deep gold, after the mode details.
            Text(
                mode.claimBoundary,
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp),
            )
            Text("神论三层", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp))
            // The three layers always render, even when a list is empty; an empty hypotheses or
            // indicators list leaves just the label and colon.
            Text("总神 · 整体状态：${plan.overall}", color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
            Text("轴神 · 关联假设：${plan.hypotheses.joinToString("；")}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            Text("藏神 · 具体指标：${plan.indicators.joinToString("；")}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)

            Text("四位一体（神 / 食 / 境 / 体）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp))
            // Maps single-letter domain codes to display labels; rebuilt on each composition of
            // this block.
            val domainLabel = mapOf("H" to "神 · 情绪", "D" to "食 · 饮食", "E" to "境 · 环境", "B" to "体 · 体征")
            plan.hdeb.forEach { d ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    // An unmapped code falls back to showing the raw domain string, so an
                    // unexpected code still renders instead of failing.
                    FsChip(text = domainLabel[d.domain] ?: d.domain, tone = FsTone.Jade, selected = true)
                    Spacer(Modifier.width(8.dp))
                    // weight(1f) lets the text column take the width left after the chip and
                    // spacer, so long focus or action text wraps beside the chip.
                    Column(Modifier.weight(1f)) {
                        Text(d.focus, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
                        Text(d.action, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }

            Text("五法协同", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp))
            plan.methods.forEach { mth ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    // A method whose role is exactly "未建立" is shown in neutral tone; any other
                    // role is jade.
                    FsChip(text = mth.method, tone = if (mth.role == "未建立") FsTone.Neutral else FsTone.Jade, selected = true)
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(mth.role, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        Text(mth.action, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                    }
                }
            }

            Text("稳态重建进程", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp))
            plan.stages.forEach { st ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                    // Fixed 72dp column keeps stage and week labels aligned so every deliverable
                    // column starts at the same x position.
                    Column(Modifier.width(72.dp)) {
                        Text(st.stage, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                        Text(st.week, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                    Spacer(Modifier.width(8.dp))
                    Column(Modifier.weight(1f)) {
                        Text(st.deliverable, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                        Text("复盘：${st.review}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }

            Text("套餐（服务与数据）与可选单品（示例说明）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 8.dp))
            // Modifier order matters: the outer vertical padding sits outside the card, clip then
            // rounds the background, and the inner padding spaces content from the rounded edge.
            plan.packages.forEach { pp ->
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .background(FsTheme.colors.cardAlt).padding(FsTheme.space.sm)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            // Name and duration share one line; for example a package named X with
                            // weeks 12 reads "X · 12 周".
                            Text("${pp.name} · ${pp.weeks} 周", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                            Text(pp.tier, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                        // Package price is formatted from integer fen; it is shown as given and
                        // not computed from the component prices below.
                        Text(fen2yuanA69(pp.priceFen), color = FsTheme.colors.brandDark, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Bold))
                    }
                    pp.components.forEach { c ->
                        Row(Modifier.fillMaxWidth().padding(top = 2.dp)) {
                            Text(c.name, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
                            // A component priced at exactly zero shows "含" to mark it as included;
                            // any other value is formatted as a price.
                            Text(if (c.priceFen == 0) "含" else fen2yuanA69(c.priceFen), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        }
                        // Kind and note are joined with a middle dot on their own line under each
                        // component.
                        Text(c.kind + " · " + c.note, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }

            // Products are listed apart from packages, and the heading states that their prices
            // are added separately, not folded into the package price.
            Text("可选单品（加购另计，不并入套餐价）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.padding(top = 4.dp))
            plan.products.forEach { pr ->
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
                    Column(Modifier.weight(1f)) {
                        Text(pr.name, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
                        Text(pr.why, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                    Text(fen2yuanA69(pr.priceFen), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }

            // A fixed disclaimer closes the card, covering diagnosis, the tier C limit and
            // pricing.
            Text("说明：证型仅为辨证方向，不构成诊断；C 级只提供随访协同包，不使用治愈/缩小类表述；套餐与单品价格以正式发布为准，不承诺疗效或达标时间。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

/**
 * Formats an integer amount in fen (hundredths of a yuan) as a yuan string using integer
 * arithmetic only, with no floating point rounding.
 */
fun fen2yuanA69(fen: Int): String {
    // Integer division drops the fractional fen; for example 12345 gives 123.
    val yi = fen / 100
    // The remainder is left-padded to two digits, so 12345 gives "45" and 5 gives "05", producing
    // "¥123.45" and "¥0.05".
    val frac = (fen % 100).toString().padStart(2, '0')
    return "¥$yi.$frac"
}
