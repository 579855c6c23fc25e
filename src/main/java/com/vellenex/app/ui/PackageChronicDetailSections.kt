/*
 * Renders the detail body for one chronic-care package tier as a fixed, top-to-bottom stack of
 * cards. The single composable takes everything from the passed tier, the pathway string and the
 * optional PackageProfile, and keeps no state of its own. The profile card's open state arrives as
 * `expanded`, and taps on its toggle go back through `onTogglePkgProfile`, so the caller owns that
 * flag. Component buttons do not navigate themselves: they call `onOpenClinical` or pass a route
 * string to `onNavigateRail`. FlowRow is experimental in Compose layout, which is why the function
 * opts in to ExperimentalLayoutApi.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.PackageProfile
import com.vellenex.app.data.mock.MockFixtures

// 长期病套餐详情分区
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChronicTierDetailSections(
    tier: MockFixtures.ChronicPackage,
    pathway: String,
    profile: PackageProfile?,
    expanded: Boolean,
    onTogglePkgProfile: () -> Unit,
    onOpenClinical: () -> Unit,
    onNavigateRail: (String) -> Unit,
) {
    /* 1 启动条件与复盘 */
    FsSectionCard(title = "${tier.tier} · 启动条件与复盘") {
        // Each eligibility string gets its own check-icon row, so an empty list leaves this card
        // with only the review-cadence line.
        tier.eligibility.forEach { e ->
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.Check, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text(e, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The cadence row is drawn whether or not `reviewCadence` has text.
        Row(verticalAlignment = Alignment.Top) {
            Text("复盘节奏", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            Spacer(Modifier.width(8.dp))
            Text(tier.reviewCadence, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs)
        }
    }

    /* 2 稳态重建进程（随 tier）*/
    if (tier.stagePlan.isNotEmpty()) {
        // The header's trailing text is built from `durationWeeks`, so a 12-week tier shows "12
        // 周". The card is skipped entirely when `stagePlan` is empty.
        FsSectionCard(
            title = "稳态重建进程 · ${tier.tier}",
            trailing = { Text("${tier.durationWeeks} 周", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
        ) {
            tier.stagePlan.forEach { st ->
                Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                    // The fixed 78dp column keeps every stage name and week label the same width,
                    // so the deliverable columns line up across rows. The weighted column after
                    // the spacer takes whatever width remains.
                    Column(Modifier.width(78.dp)) {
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
            // This note is added once after the loop, not once per stage.
            Text(
                "阶段由真实业务事件推进（目标确认、设备绑定、复盘完成）；资料不足时停留原阶段并标注，不伪造进度。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        }
    }

    /* 3 不包含与费用边界 */
    if (tier.exclusions.isNotEmpty()) {
        // This card only appears when `exclusions` is non-empty.
        FsSectionCard(title = "不包含与费用边界") {
            tier.exclusions.forEach { ex ->
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.Warning, null, Modifier.size(12.dp), tint = FsTheme.colors.goldDeep)
                    Spacer(Modifier.width(8.dp))
                    Text(ex, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
            // Because this check sits inside the exclusions card, a tier with an upgrade note but
            // no exclusions never shows the note. A blank note also adds no spacer.
            if (tier.upgradeNote.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(tier.upgradeNote, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            Text(
                "不承诺疗效、达标时间或药物减量；观察指标仅用于阶段复盘。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        }
    }

    /* 4 套餐包含项（包含项卡 + 品规 + 行动按钮 + 说明）*/
    FsSectionCard(
        title = "套餐包含项",
        trailing = { Text("${tier.components.size} 项 · 可选项不默认勾选", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // Each component becomes its own bordered, rounded sub-card. The bottom padding is applied
        // before the clip, so the gap between cards stays outside the painted background.
        tier.components.forEach { c ->
            Column(
                Modifier.fillMaxWidth().padding(bottom = FsTheme.space.md)
                    .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
            ) {
                // FlowRow wraps the four chips onto extra lines when they do not fit the card
                // width.
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    FsChip(text = c.kind, tone = chronicKindTone(c.kind), compact = true)
                    // The `required` flag picks both the label and the tone: true gives "必需" on
                    // Jade, false gives "可选" on Neutral.
                    FsChip(text = if (c.required) "必需" else "可选", tone = if (c.required) FsTone.Jade else FsTone.Neutral, compact = true)
                    FsChip(text = "${domainShort(c.hdebDomain)} · ${domainName(c.hdebDomain)}", tone = FsTone.Jade, compact = true)
                    FsChip(text = "五法 · ${wufaPlainOf(c.wuMethod)}", tone = wufaToneOf(c.wuMethod), compact = true)
                }
                Spacer(Modifier.height(8.dp))
                Text(c.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                Spacer(Modifier.height(8.dp))
                // For kind "药品引用" the component's own `priceNote` is ignored and this fixed text
                // is shown instead. Every other kind shows `priceNote` as stored.
                ChronicField("费用·启动条件", if (c.kind == "药品引用") "不计价：须凭处方/药师审方，不进套餐预付；药费为审方后专属服务项" else c.priceNote)
                // Kinds are matched as exact strings. A kind outside these five gets no action
                // button and no spacer, and the card continues straight to its SKU list. Both "医疗"
                // and "药品引用" route through `onOpenClinical`. The other three pass a route string
                // to `onNavigateRail`.
                when (c.kind) {
                    "医疗" -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost("去互联网复诊（按次结算）", onOpenClinical, Modifier.fillMaxWidth())
                    }
                    "实物" -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost("商城按需选购", { onNavigateRail("app/mall") }, Modifier.fillMaxWidth())
                    }
                    "数据" -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost("去设备中心", { onNavigateRail("app/device-hub") }, Modifier.fillMaxWidth())
                    }
                    "服务" -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost("去预约 / 服务进度", { onNavigateRail("app/booking") }, Modifier.fillMaxWidth())
                    }
                    "药品引用" -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost("去医药 · 复诊开方", onOpenClinical, Modifier.fillMaxWidth())
                    }
                }
                // The SKU block, including its "单品规格（n）" heading, is drawn only when the component
                // has at least one SKU.
                if (c.skus.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp))
                    Text("单品规格（${c.skus.size}）", color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                    c.skus.forEach { opt ->
                        Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                            Column(Modifier.weight(1f)) {
                                // `recommended` is compared with `== true`, so both null and false
                                // leave the name without the " · 推荐" suffix.
                                Text(
                                    opt.name + if (opt.recommended == true) " · 推荐" else "",
                                    color = FsTheme.colors.inkA(0.80f),
                                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                )
                                // A null or blank spec note adds no line at all, rather than an
                                // empty text row.
                                opt.specNote?.takeIf { it.isNotBlank() }?.let {
                                    Text(it, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                                }
                                if (opt.items.isNotEmpty()) {
                                    // Each bundled item is formatted as name×qty followed by its
                                    // price from `pkgFen2yuan`, and items are joined with " + ".
                                    // An item "A" with qty 2 and an item "B" with qty 1 therefore
                                    // read "A×2 <price> + B×1 <price>".
                                    Text(
                                        opt.items.joinToString(" + ") { "${it.name}×${it.qty} ${pkgFen2yuan(it.priceFen)}" },
                                        color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                                    )
                                }
                            }
                            Spacer(Modifier.width(8.dp))
                            // The SKU's own `priceFen` is formatted separately on the right. It is
                            // not computed from the item prices above.
                            Text(
                                pkgFen2yuan(opt.priceFen),
                                color = FsTheme.colors.brandDark,
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            )
                        }
                    }
                }
                // These three fields are passed to ChronicField on every component, whatever its
                // kind.
                ChronicField("已具备用品", c.substituteOf)
                ChronicField("预计负担", c.burden)
                ChronicField("提供方", c.seller)
            }
        }
        // This footnote closes the components card, after all component sub-cards.
        Row(verticalAlignment = Alignment.Top) {
            Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            Text(
                "各包含项核对自己的启动条件后独立生效、互不等待；药品引用仅列示，须凭处方/药师审方，不进套餐预付。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        }
    }

    // `pathway` is used only here, handed to FitSection.
    FsGroupLabel(title = "适配", sub = "六步核对")
    FitSection(pathway = pathway)

    /* 套餐专业说明（PackageProfile）*/
    if (profile != null) {
        // The whole card is skipped when `profile` is null. The positioning line always shows; the
        // bullet lists below it appear only while `expanded` is true.
        FsSectionCard(
            title = "套餐专业说明",
            trailing = {
                Text(
                    if (expanded) "收起" else "展开",
                    modifier = Modifier.clickable { onTogglePkgProfile() },
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            },
        ) {
            Text(profile.positioning, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            if (expanded) {
                PackageBullet("适合谁", profile.suitableFor)
                // "不适合谁" and "专业边界" use `goldDeep`, stop rules use the risk colour, and evidence
                // is dimmed. The other bullets fall back to PackageBullet's default colour.
                PackageBullet("不适合谁", profile.notSuitableFor, FsTheme.colors.goldDeep)
                PackageBullet("阶段目标", profile.stageGoals)
                PackageBullet("交付物与频次", profile.deliverables)
                PackageBullet("专业边界", profile.professionalBoundary, FsTheme.colors.goldDeep)
                PackageBullet("暂停 / 退出规则", profile.stopRules, FsTheme.colors.risk)
                // The single `reviewCadence` string is wrapped in a one-element list so it fits
                // the same bullet-list parameter as the other sections.
                PackageBullet("复盘节奏", listOf(profile.reviewCadence))
                PackageBullet("依据 · ${profile.evidenceLevel}", profile.evidence, FsTheme.colors.inkA(0.45f))
            }
        }
    }

    /* 6 判断依据与五法覆盖情况（覆盖 + 版本 + 发布记录）*/
    FsSectionCard(
        title = "判断依据与五法覆盖情况",
        trailing = { Text("只读", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) },
    ) {
        // This inner panel sits on `paper` at 0.8 alpha with a hairline border, which sets it
        // apart from the version card below.
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.paper.copy(alpha = 0.8f))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
        ) {
            Text(
                "五法协同（安神 / 解郁 / 开窍 / 定志 / 养正五类动作）覆盖情况：没有对应任务的法则标「未建立」",
                color = FsTheme.colors.inkA(0.80f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
            Spacer(Modifier.height(8.dp))
            // Coverage rows come straight from the tier's `fiveMethodCoverage` list in its stored
            // order. Each row pairs a method chip with that entry's note.
            tier.fiveMethodCoverage.forEach { fc ->
                Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
                    FsChip(text = wufaPlainOf(fc.method), tone = wufaToneOf(fc.method), compact = true)
                    Spacer(Modifier.width(8.dp))
                    // A note beginning with "未建立" is drawn at 0.45 alpha instead of 0.65, so
                    // methods without tasks read as greyed out. Only the prefix is checked.
                    Text(
                        fc.note,
                        color = if (fc.note.startsWith("未建立")) FsTheme.colors.inkA(0.45f) else FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Every focus entry is turned into text by `plainHdebFocus` and shown as a Jade
                // chip. An empty `hdebFocus` list leaves an empty FlowRow after the spacer.
                tier.hdebFocus.forEach { FsChip(text = plainHdebFocus(it), tone = FsTone.Jade, compact = true) }
            }
        }
        // 理论资产版本小卡
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.cardAlt)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) {
            // The weighted value text fills the rest of the row, so a long version string wraps
            // under itself rather than pushing past the card edge.
            Row(verticalAlignment = Alignment.Top) {
                Text("理论资产版本", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Spacer(Modifier.width(8.dp))
                Text(tier.publish.assetsVersion, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
            Row(verticalAlignment = Alignment.Top) {
                Text("发布记录", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Spacer(Modifier.width(8.dp))
                // The approver, approval time and approval reference are joined with " · " in that
                // fixed order, with no check for empty parts.
                Text("${tier.publish.approvedBy} · ${tier.publish.approvedAt} · ${tier.publish.approvalRef}",
                    color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "模型、对应规则或任务模板变更须走批准路径后才会进入套餐；路径发布状态以病种路径工作台为准，套餐发布以批准记录为准。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
        )
    }

    // PackageTheorySection receives only the tier id, not the tier object.
    PackageTheorySection(tier.id)

    /* 7 药品费用注脚 */
    Box(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card)).background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        // This footnote box is drawn for every tier, with no condition attached.
        Text(
            "药品费用为处方/审方后专属服务项，不随套餐预付。未诊疗前不承诺固定药方与统一疗效；医疗内容以接诊机构专业判断为准。",
            color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs,
        )
    }
}
