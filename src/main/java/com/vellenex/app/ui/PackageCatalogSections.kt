/*
 * Renders a catalog package's detail view from a pathway, its list of tiers and the id of the
 * selected tier. CatalogCompareSections first settles on a single tier. That tier then feeds a
 * stack of section cards: a header with tier tabs, price and support, the professional profile,
 * included items and pre-purchase disclosures, followed by the theory section and a closing
 * notice. The pathway's consult flag and its "cond-" key prefix decide the header wording, the
 * status chip, the notice text and whether DiseaseSeedFrameworkSection is appended.
 * DiseaseSeedFrameworkSection looks up a plan by disease id and lays out its overall state, its
 * four domains, its methods and its stages.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.PackageProfileRegistry
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.tcm.DiseasePlanRegistry

/**
 * 目录套餐详情：档位切换、售价与支持、专业说明、包含项、购买前披露、理论依据与病种方案框架。
 * 选中档不存在时回退到第一档；无档位时不显示。
 */
@Composable
fun CatalogCompareSections(
    path: MockFixtures.CatalogPathway,
    tiers: List<PackageTier>,
    catalogTierId: String?,
    onTier: (String) -> Unit,
) {
    // With no tiers nothing is emitted, not even the closing notice. This guard has to come before
    // the next line, because tiers.first() throws on an empty list.
    if (tiers.isEmpty()) return
    // The fallback happens only here: for ids ["a","b"] and a catalogTierId of "x" or null, tier
    // "a" is shown. onTier is not called, so the caller keeps whatever id it passed in.
    val tier = tiers.firstOrNull { it.id == catalogTierId } ?: tiers.first()
    // The profile may be absent, and a null result hides the whole professional-notes card further
    // down.
    val p = PackageProfileRegistry.of(tier.id)
    // The consult flag is read once and reused by the status chip, its tone and the closing notice
    // text.
    val consult = path.consult
    FsSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The same "cond-" prefix test recurs in the status chip and in the
                // disease-framework condition. A key such as "cond-x" gets the disease-seed
                // heading, and any other key gets the catalog heading.
                Text(
                    text = if (path.key.startsWith("cond-")) "病种种子套餐 · ${path.label}" else "目录套餐 · ${path.label}",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
                Text(tier.name, color = FsTheme.colors.ink, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
                Text(tier.tagline, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            // The branches of when are checked in order, so a consult pathway shows the consult
            // label even if its key starts with "cond-". Both of those cases use the gold tone,
            // and only the remaining case uses jade.
            FsStatusChip(
                text = when { consult -> "专项 · 先确认"; path.key.startsWith("cond-") -> "方案筹备中 · 暂未开放"; else -> "已发布 · 对外" },
                tone = if (consult || path.key.startsWith("cond-")) FsTone.Gold else FsTone.Jade,
            )
        }
        // Tabs appear only when there is a choice. The options pair each tier id with its name,
        // and onChange hands the chosen id back to the caller. selectedKey uses the resolved tier,
        // so a fallback tier is the one highlighted.
        if (tiers.size > 1) {
            Spacer(Modifier.height(FsTheme.space.md))
            FsSegmentedTabs(
                options = tiers.map { it.id to it.name },
                selectedKey = tier.id,
                onChange = onTier,
            )
        }
    }
    // 单档售价 + 支持等级 / 复盘节奏 + 适用条件
    FsSectionCard(title = "售价与支持") {
        Row(verticalAlignment = Alignment.Bottom) {
            // The figure comes from MockFixtures.tierPriceFen and is formatted by fen2yuan0. The
            // caption beside it labels the figure as a sample total of the required items.
            Text(fen2yuan0(MockFixtures.tierPriceFen(tier)), color = FsTheme.colors.brandDark,
                style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.width(8.dp))
            Text("必需包含项合计 · 示例", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(8.dp))
        Text(tier.priceNote, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(8.dp))
        Text("支持等级", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(tier.supportLevel, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(4.dp))
        Text("复盘节奏", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(tier.reviewCadence, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
        // An empty eligibility list hides both the heading and the check-marked rows.
        if (tier.eligibility.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Text("适用条件", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            tier.eligibility.forEach { e ->
                Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.Check, contentDescription = null,
                        modifier = Modifier.size(12.dp), tint = FsTheme.colors.brand)
                    Spacer(Modifier.width(8.dp))
                    Text(e, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                }
            }
        }
    }
    // 专业说明：适合 / 不适合 / 边界 / 交付 / 评估 / 暂停规则 / 依据（无档案时不显示）
    p?.let { pr ->
        FsSectionCard(title = "专业说明 · ${pr.tierLabel}") {
            Text(pr.positioning, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
            Spacer(Modifier.height(8.dp))
            Text("适合谁", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            pr.suitableFor.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            Spacer(Modifier.height(8.dp))
            Text("不适合谁 / 先就医", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            pr.notSuitableFor.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            Spacer(Modifier.height(8.dp))
            Text("专业边界", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            pr.professionalBoundary.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            Spacer(Modifier.height(8.dp))
            Text("交付物与频次", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            pr.deliverables.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            // Monitoring is the only optional block in this card. The other lists always show
            // their heading, even when they have no entries.
            if (pr.monitoring.isNotEmpty()) {
                Spacer(Modifier.height(8.dp))
                Text("评估指标与采集频率", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                pr.monitoring.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            }
            Spacer(Modifier.height(8.dp))
            Text("暂停 / 退出规则", color = FsTheme.colors.risk, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            pr.stopRules.forEach { Text("· $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            Spacer(Modifier.height(8.dp))
            Text("依据 · ${pr.evidenceLevel}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            // Evidence lines are drawn without the "· " bullet used by the other lists.
            pr.evidence.forEach { Text(it, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }
        }
    }
    // 套餐包含项：必需/可选、待条件、价格、提供方、启动原因与等待原因
    FsSectionCard(
        title = "套餐包含项",
        trailing = { Text("${tier.components.size} 项 · 可选项不默认勾选", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Each component gets its own bordered card. Modifier order matters here: the bottom
        // padding comes before clip, background and border, so the gap falls outside the card,
        // while the last padding insets the content.
        tier.components.forEach { c ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm)
                    .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card)).padding(FsTheme.space.md),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    FsChip(
                        label = if (c.required) "必需" else "可选",
                        tone = if (c.required) FsTone.Jade else FsTone.Neutral,
                        small = true,
                    )
                    // Only ItemStatus.Waiting adds the gold "waiting on conditions" chip next to
                    // the required/optional chip.
                    if (c.status == ItemStatus.Waiting) FsChip(label = "待条件", tone = FsTone.Gold, small = true)
                }
                Spacer(Modifier.height(4.dp))
                Text(c.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                // The branch tests c.priceFen, but the displayed amount comes from
                // MockFixtures.priceOfComponent(c). A priceFen of 0 or below shows the fixed
                // zero-price wording instead.
                Text(
                    text = if (c.priceFen > 0) fen2yuan0(MockFixtures.priceOfComponent(c)) else "¥0.00（内置/已具备可替代）",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                )
                Text("提供方 · ${c.seller}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Text("启动 · ${c.fitReason}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                // A null waitReason shows no wait line.
                c.waitReason?.let { Text("等待 · $it", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs) }
            }
        }
    }
    // 购买前披露
    if (tier.delivery != null || tier.refundPolicy != null || tier.approvalNote != null) {
        // The card is shown when at least one of delivery, refundPolicy or approvalNote is
        // non-null, and each line inside is skipped when its value is null.
        FsSectionCard(title = "购买前披露") {
            tier.delivery?.let { Text("交付 · $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            tier.refundPolicy?.let { Text("退款 · $it", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs) }
            tier.approvalNote?.let { Text("发布说明 · $it", color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs) }
        }
    }
    // 按档的理论依据
    PackageTheorySection(tierId = tier.id)
    // 病种套餐（key 以 cond- 开头）附方案框架
    if (path.key.startsWith("cond-")) DiseaseSeedFrameworkSection(path.key)
    // Whenever any tier exists, this notice always closes the view, and consult alone chooses
    // which of the two texts appears.
    FsNoticeBar(
        text = if (consult) "专项方案：先完成 1 对 1 方案确认再按档下单；量表为自评筛查，不构成诊断；不承诺性功能改善；检查与药品费用为医疗主体专属服务项。" else "不承诺疗效或治愈；药品费用为处方/审方后专属服务项，不随套餐预付；激素/认知/调脂等干预属医疗决定。",
        tone = FsTone.Gold,
    )
}

/**
 * 病种方案框架：整体状态与假设/指标 → 四位一体（H/D/E/B）→ 五法协同 → 稳态重建进程。
 * 该病种无方案时不显示。
 */
@Composable
fun DiseaseSeedFrameworkSection(diseaseId: String) {
    // A missing plan returns before anything is emitted, so no empty card is left behind.
    val plan = DiseasePlanRegistry.of(diseaseId) ?: return
    FsSectionCard(
        title = "方案依据 · 神论三层 / 四位一体 / 五法协同",
        trailing = { Text("健康宣教框架 · 非诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        Text("整体状态 · ${plan.overall}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        // Lists are joined with the full-width "；". An empty list leaves only the label and the
        // "·" separator.
        Text("关联假设 · ${plan.hypotheses.joinToString("；")}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Text("具体指标 · ${plan.indicators.joinToString("；")}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.height(8.dp))
        Text("四位一体（H / D / E / B）", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        // FlowRow wraps the domain chips onto further lines when they exceed the width, with 4dp
        // gaps both ways.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            plan.hdeb.forEach { h ->
                FsChip(label = "${h.domain} · ${h.focus}", tone = FsTone.Jade, small = true)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("五法协同", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        plan.methods.forEach { m ->
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                // The tone depends on an exact string match. Only a role equal to "未建立" gets the
                // neutral tone, and every other role is jade.
                FsChip(
                    label = m.method,
                    tone = if (m.role == "未建立") FsTone.Neutral else FsTone.Jade,
                    small = true,
                )
                Spacer(Modifier.width(8.dp))
                // The weight lets the text take the remaining width and wrap beside the fixed-size
                // chip.
                Text("${m.role} · ${m.action}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("稳态重建进程", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
        // Stages are shown one per line in list order, and no sorting is applied.
        plan.stages.forEach { s ->
            Text("${s.stage} · ${s.week} · ${s.deliverable}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
    }
}
