/*
 * Renders the Compose cards for the layers screen from theory-engine domain snapshots and evidence
 * items. HdebMatrixCard lays the domains out two per row with their available and required counts,
 * RecentEvidenceCard keeps only evidence that became available today, and EvidenceGapCard gathers
 * up to three missing requirements. For each gap, EvidenceGapCard asks GapRouting for a decision.
 * For product gaps it also builds a check with productCheckFor, which ProductGapFourChecks
 * displays. Every gap click and the assistant button call GapReturnStore.mark with the layers
 * route before onNavigate runs. Nothing is remembered between compositions, so every list and
 * label is derived again from the parameters on each pass.
 */
package com.vellenex.app.ui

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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceItem
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.GapKind
import com.vellenex.app.domain.theory.GapReturnStore
import com.vellenex.app.domain.theory.GapRouting
import com.vellenex.app.domain.theory.TheoryEngine
import com.vellenex.app.domain.theory.TheoryRegistry
import java.time.LocalDate

/** 四类资料矩阵：按域展示采集状态与可用项数。 */
@Composable
fun HdebMatrixCard(domains: List<TheoryEngine.DomainSnapshot>) {
    FsSectionCard(
        "四类资料（神 / 食 / 境 / 体）",
        trailing = { FsStatusChip(text = "§03", tone = FsTone.Neutral) },
    ) {
        // 每行两列：
        domains.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.Top,
            ) {
                // Each domain column gets weight(1f), so the two columns in a row split the width
                // equally; chunked(2) above turns, for example, five domains into rows of 2, 2 and
                // 1.
                pair.forEach { d ->
                    val available = d.availableCount > 0
                    Column(
                        modifier =
                            Modifier
                                .weight(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .background(FsTheme.colors.cardAlt)
                                .padding(horizontal = 12.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The weight(1f) lets the name take whatever width the status chip
                            // leaves, so the chip stays pinned at the row's right end.
                            Text(
                                text = "${d.domain.name} · ${d.name}",
                                color = FsTheme.colors.inkA(0.80f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                modifier = Modifier.weight(1f),
                            )
                            // Any availableCount above zero counts as collected, even when it is
                            // below requiredTotal, so a 1/4 domain still gets the jade chip; only
                            // the count line below shows how far short it is.
                            FsStatusChip(
                                text = if (available) "已采集" else "未知",
                                tone = if (available) FsTone.Jade else FsTone.Gold,
                            )
                        }
                        // Counts are printed as given, with no clamping, so a domain with 2 of 3
                        // reads "2/3 项可用".
                        Text(
                            text = "${d.availableCount}/${d.requiredTotal} 项可用",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                        // The missing-action text is capped at two lines with an ellipsis, so a
                        // long hint cannot make one column much taller than its neighbour.
                        Text(
                            text = d.missingAction,
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                            maxLines = 2,
                            overflow =
                                androidx.compose.ui.text.style.TextOverflow
                                    .Ellipsis,
                        )
                    }
                }
                // When the last chunk holds a single domain (odd domain count), this weighted
                // spacer fills the second slot, so the lone column keeps half the width instead of
                // stretching across the row.
                if (pair.size == 1) Spacer(Modifier.weight(1f))
            }
            // The gap is added after every row, including the last, before the footnote.
            Spacer(Modifier.height(8.dp))
        }
        // The footnote is shown unconditionally, even when domains is empty and no rows are drawn.
        Text(
            text = "未知不等于正常；已拒绝与暂不可用均不视为正常，缺失只限制依赖它的判断。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/** 本轮新增证据：展示今日新增的可用证据（最多 5 条）。 */
@Composable
fun RecentEvidenceCard(evidence: List<EvidenceItem>) {
    // LocalDate.toString yields the ISO form yyyy-MM-dd in the device's default zone. The filter
    // below compares updatedAt to it by exact string equality, so only items stored in that same
    // form match.
    val today = LocalDate.now().toString()
    val todayNew =
        evidence
            .filter {
                // Only Available items count; an item rejected or marked unavailable today is left
                // out, even if its updatedAt matches.
                it.status == EvidenceStatus.Available && it.updatedAt == today
            }.take(5)
    // The chip counts the list after take(5), so eight qualifying items still read "今日 5 条". Items
    // are kept in the order they came in, not sorted by time.
    FsSectionCard(
        "本轮新增证据",
        trailing = {
            FsStatusChip(
                text = if (todayNew.isEmpty()) "今日 0 条" else "今日 ${todayNew.size} 条",
                tone = if (todayNew.isEmpty()) FsTone.Neutral else FsTone.Jade,
            )
        },
    ) {
        // The self-reported-evidence note further down belongs only to the non-empty branch; the
        // empty branch shows its own guidance text instead.
        if (todayNew.isEmpty()) {
            Text(
                text = "今天还没有新增证据。可在 AI 助手里按提示补资料，或在建档中补充；未知不等于正常。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
        } else {
            todayNew.forEach { item ->
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(bottom = 4.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(FsTheme.colors.cardAlt)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        FsStatusChip(text = item.domain.displayName, tone = FsTone.Neutral)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = item.label,
                            color = FsTheme.colors.inkA(0.80f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            modifier = Modifier.weight(1f),
                        )
                        // Every confidence other than SelfReported is labelled as confirmed; there
                        // is no third label.
                        Text(
                            text = if (item.confidence == EvidenceConfidence.SelfReported) "自报" else "已确认",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    // A null value drops the line entirely, while an empty string still renders an
                    // empty Text.
                    item.value?.let {
                        Text(
                            text = it,
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                            modifier = Modifier.padding(top = 2.dp),
                        )
                    }
                }
            }
            Text(
                text = "新增的自报证据只计入资料完整度，不会提升为诊断依据，也不会覆盖设备/报告/专业确认的证据。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            )
        }
    }
}

/**
 * EvidenceGapCard：证据缺口区。
 *
 * 只看可用项少于所需项的域，把它们的 missing 汇总成最多 3 条「还需要补的数据」，
 * 行内标注：
 *  - 缺口类型（gapKind），推断得出时注明待确认
 *  - required（必需 vs 可选）
 *  - 待补任务类型与提示
 *  - 商品型缺口（ProductGap）额外展开「待补用品四项」
 *  - 跳转目标路由：商品型且校验通过走 app/mall，未通过走回退路由，其余走缺口决策的路由
 */
@Composable
fun EvidenceGapCard(
    domains: List<TheoryEngine.DomainSnapshot>,
    onOpenBaseline: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Only domains strictly short of requiredTotal contribute, and their missing lists are
    // flattened in domain order before take(3). A first domain with four missing items therefore
    // fills all three slots, and later domains show nothing. Each Triple holds the domain name,
    // the requirement label and the requirement itself.
    val gaps =
        domains
            .filter { it.availableCount < it.requiredTotal }
            .flatMap { d ->
                d.missing.map { Triple(d.name, it.label, it) }
            }.take(3)

    FsSectionCard(
        "还需要补的数据",
        trailing = { FsStatusChip(text = "§03", tone = FsTone.Neutral) },
    ) {
        if (gaps.isEmpty()) {
            Text(
                text = "四类资料暂无缺项。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        } else {
            // The Triple is destructured, and the requirement's domain, label and required flag
            // feed GapRouting.decide for this row.
            gaps.forEach { (domainName, label, req) ->
                val decision = GapRouting.decide(req.domain, label, req.required)
                // A check exists only for ProductGap decisions. For every other kind productCheck
                // stays null, and navTo and ctaLabel both fall through the elvis to the decision's
                // own route and label.
                val productCheck =
                    if (decision.gapKind == GapKind.ProductGap) {
                        // 商品型缺口按标签构造轻量四项检查。
                        productCheckFor(label)
                    } else {
                        null
                    }
                // 校验未通过时走回退路由。
                val navTo = productCheck?.let { c -> if (c.eligible) "app/mall" else GapRouting.productFallbackRoute().first } ?: decision.route
                // This follows the same three-way split as navTo, so the label always matches the
                // destination. An eligible check gets the mall label, an ineligible one gets the
                // second element of the fallback pair, and a non-product gap gets the decision's
                // ctaLabel.
                val ctaLabel =
                    productCheck?.let { c ->
                        if (c.eligible) "看商城候选" else GapRouting.productFallbackRoute().second
                    } ?: decision.ctaLabel
                // The whole row is one click target, clipped before clickable so the ripple stays
                // inside the chip shape. The click does optional tracking, then the GapReturnStore
                // mark, then onNavigate, in that order.
                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .clickable(
                                onClick = {
                                    // 商品型缺口进入商城时记录埋点。
                                    if (decision.gapKind == GapKind.ProductGap && navTo == "app/mall") {
                                        // The event fires only for a product gap whose destination
                                        // is the mall route. The eligible flag is read from
                                        // productCheck and sent as false when the check is null.
                                        FsAnalytics.track(
                                            "situational_gap_mall",
                                            mapOf("surface" to "layers", "eligible" to (productCheck?.eligible == true)),
                                        )
                                    }
                                    GapReturnStore.mark(R.layersRoute(), req.id, label)
                                    onNavigate(navTo)
                                },
                            ).padding(vertical = 8.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        FsStatusChip(text = domainName, tone = FsTone.Gold)
                        Spacer(Modifier.width(8.dp))
                        Text(
                            text = label,
                            color = FsTheme.colors.ink,
                            style = FsTheme.type.bodySm,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            text = ctaLabel,
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs,
                        )
                        // contentDescription is null, so accessibility services skip the arrow and
                        // read only the label text beside it.
                        Icon(
                            imageVector = Icons.Default.KeyboardArrowRight,
                            contentDescription = null,
                            tint = FsTheme.colors.brand.copy(alpha = 0.55f),
                            modifier = Modifier.size(16.dp),
                        )
                    }
                    // The detail line joins several parts in a fixed order: the gap kind's display
                    // name, an inferred suffix when the decision is inferred, required or
                    // optional, the task kind and the hint. For example, a required, non-inferred
                    // gap reads "还缺什么：<kind> · 必需 · <task> · <hint>".
                    Text(
                        text =
                            "还缺什么：${decision.gapKind.displayName}" +
                                (if (decision.inferred) "（推断·待确认）" else "") +
                                (if (req.required) " · 必需" else " · 可选") +
                                " · " + decision.taskKind + " · ${req.hint}",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(start = 2.dp, top = 2.dp),
                    )
                    // The four-check panel appears only when a product check was built for this
                    // row.
                    productCheck?.let { ProductGapFourChecks(it) }
                    Text(
                        text = "生成任务：${req.nextAction}",
                        color = FsTheme.colors.brand,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        modifier = Modifier.padding(start = 2.dp, top = 1.dp),
                    )
                }
            }
        }
        // The two action buttons below are drawn even when there are no gaps.
        Spacer(Modifier.height(4.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            // Onboarding is reached through a fixed route string passed to onNavigate, while the
            // baseline button uses its own callback.
            FsButtonGhost(
                text = "补齐资料",
                onClick = { onNavigate("app/onboarding") },
                modifier = Modifier.weight(1f),
            )
            FsButtonGhost(
                text = "查看基线",
                onClick = onOpenBaseline,
                modifier = Modifier.weight(1f),
            )
        }
        // 针对第一条缺口，给出进入 AI 助手补资料的入口。
        val firstGap: Triple<String, String, TheoryRegistry.EvidenceRequirement>? = gaps.firstOrNull()
        // The assistant entry appears only when at least one gap exists, and it uses the same
        // first gap as the top row. It marks that gap exactly as a row click would before
        // navigating to the assistant route.
        firstGap?.let { (_, label, req) ->
            FsButtonGhost(
                text = "用 AI 助手补资料（$label）",
                onClick = {
                    GapReturnStore.mark(R.layersRoute(), req.id, label)
                    onNavigate("app/assistant")
                },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            )
        }
    }
}

/**
 * ProductGapFourChecks：商品型缺口展开「待补用品四项」：无购买替代、已有用品、
 * 专业适用性、预算，有阻断原因时一并显示。
 */
@Composable
private fun ProductGapFourChecks(check: GapRouting.ProductGapCheck) {
    // This panel renders one line per check field plus an optional block reason, on a translucent
    // brand-soft background.
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.35f))
                .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(
            text = "待补用品四项（待补项不是销售需求）",
            color = FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
        )
        // The boolean maps directly to recorded or not recorded, with no third state.
        Text(
            text = "无购买替代：" + if (check.noPurchaseAlternative) "已记录" else "未记录",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // 为空白时显示"未登记"，缺失不被补成已有。
        val existingList = check.existingItems.joinToString("、").ifBlank { "未登记" }
        // An empty list joins to "", which ifBlank replaces with the placeholder; a list holding
        // only blank strings joined by "、" is not blank, so it shows the separators instead.
        Text(
            text = "已有用品：$existingList",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // 未填写时显示"待确认"。
        val prof = check.professionalSuitability
        // A blank suitability string shows the pending placeholder instead of empty text.
        Text(
            text = "专业适用性：" + (prof.ifBlank { "待确认" }),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // A false budgetOk shows the over-budget or unmet wording; there is no separate wording
        // for an unknown budget.
        Text(
            text = "预算：" + if (check.budgetOk) "披露内" else "超出或不满足",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // The block reason is shown only when non-null, in the same gold-deep colour as the panel
        // title.
        check.blockReason?.let {
            Text(
                text = it,
                color = FsTheme.colors.goldDeep,
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * 按缺口标签构造的轻量商品型缺口四项检查。
 * 四项：①有无购买替代 ②是否已有用品 ③专业适用性 ④预算。
 */
private fun productCheckFor(label: String): GapRouting.ProductGapCheck {
    // A gap counts as a hit when its label contains any of the five keywords as a substring. For
    // example, a label containing "眼罩" is a hit, while an empty label never is.
    val hit = listOf("遮光", "窗帘", "眼罩", "用品", "枕头").any { label.contains(it) }
    // Only existingItems depends on the label; noPurchaseAlternative and budgetOk are always true,
    // and the suitability text is fixed. blockReason and eligible are not passed here, so their
    // values come from ProductGapCheck itself.
    return GapRouting.ProductGapCheck(
        noPurchaseAlternative = true,
        existingItems = if (hit) listOf("家中遮光眼罩/窗帘可继续用") else emptyList(),
        professionalSuitability = "普通用品，非医疗器械；与用药无冲突须药师核对",
        budgetOk = true,
    )
}
