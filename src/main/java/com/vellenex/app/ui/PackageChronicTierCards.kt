/*
 * Renders chronic-care package tiers as Compose UI: a detailed card for one package and a
 * side-by-side comparison table for up to three packages. The card previews the first three
 * components, builds a burden summary from distinct kind/burden pairs, and reports a tap back
 * through onPick, using ChronicField for its label/value rows. The table gives each package one
 * equal-width column and fills every row through private helpers that filter components by their
 * kind string and trim names at fixed separators. All values are read from
 * MockFixtures.ChronicPackage.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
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
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockFixtures

@Composable
fun ChronicTierBigCard(pkg: MockFixtures.ChronicPackage, recommended: Boolean, onPick: () -> Unit) {
    // Only the first three components are listed below; the check further down compares this
    // preview against the full list to decide whether to show the overflow note.
    val comps = pkg.components.take(3)
    // Duplicates are removed before taking three, so repeated pairs don't use up slots: components
    // (医疗, 低), (医疗, 低), (实物, 中) yield ["医疗·低", "实物·中"], joined with "；" in the 预计负担 row.
    val burdens = pkg.components.map { "${it.kind}·${it.burden}" }.distinct().take(3)
    // The recommended flag switches both fill and outline to tinted variants; clip and border use
    // the same card shape so the outline follows the rounded corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(if (recommended) FsTheme.colors.brandSoft.copy(alpha = 0.7f) else FsTheme.colors.card)
            .border(
                1.dp,
                if (recommended) FsTheme.colors.gold.copy(alpha = 0.5f) else FsTheme.colors.hairline,
                RoundedCornerShape(FsTheme.shape.card)
            )
            .padding(FsTheme.space.lg)
    ) {
        // The price badge is always shown; the other two badges depend on the recommended flag and
        // on the tier name.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(
                Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.brand)
                    .padding(horizontal = 8.dp, vertical = 2.dp)
            ) {
                Text(
                    "参考价格", color = FsTheme.colors.card,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                )
            }
            if (recommended) {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.gold)
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Text(
                        "官方推荐", color = FsTheme.colors.card,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                    )
                }
            }
            // Exact string match: any other tier name gets no third badge.
            if (pkg.tier == "全程组合") {
                Box(
                    Modifier
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.cardAlt)
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    Text(
                        "全程组合 · 医疗协同", color = FsTheme.colors.brandDark,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
                    )
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(pkg.name, color = FsTheme.colors.ink, style = FsTheme.type.heading)
                // The week suffix is added only when durationWeeks is above zero, so 0 shows the
                // subtitle alone and 12 shows "subtitle · 12 周".
                Text("${pkg.subtitle}${if (pkg.durationWeeks > 0) " · ${pkg.durationWeeks} 周" else ""}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)
            }
            // Counts every component, not just the three previewed.
            FsChip("${pkg.components.size} 个包含项", FsTone.Jade, small = true)
        }
        Spacer(Modifier.height(8.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            Text(fen2yuan0(pkg.priceFen), color = FsTheme.colors.brandDark, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
            Spacer(Modifier.width(8.dp))
            Text("示例 · 必需包含项合计", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(8.dp))
        comps.forEach { c ->
            Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                // 医疗 and 服务 share the Info icon; any kind not listed here falls back to
                // CheckCircle.
                val icon = when (c.kind) {
                    "医疗" -> Icons.Default.Info
                    "实物" -> Icons.Default.Star
                    "服务" -> Icons.Default.Info
                    "药品引用" -> Icons.Default.Warning
                    else -> Icons.Default.CheckCircle
                }
                // A null content description marks the icon as decorative for accessibility
                // services.
                Icon(icon, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text(c.name, Modifier.weight(1f), color = FsTheme.colors.inkA(0.80f), maxLines = 2, style = FsTheme.type.captionXs)
                FsChip(if (c.required) "必需" else "可选", if (c.required) FsTone.Jade else FsTone.Neutral, small = true)
            }
        }
        // Appears only with four or more components, since the preview holds at most three.
        if (pkg.components.size > comps.size) {
            Text("共 ${pkg.components.size} 项，逐项明细见下方包含项清单", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(8.dp))
        ChronicField("预计负担", burdens.joinToString("；"))
        // Only the first eligibility entry is shown; an empty list gives an empty value.
        ChronicField("启动条件", pkg.eligibility.firstOrNull().orEmpty())
        ChronicField("复盘节奏", pkg.reviewCadence)
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.cardAlt)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Row {
                Text("批准记录", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs); Spacer(Modifier.width(8.dp))
                Text(pkg.publish.approvedBy, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            Row {
                Text("批准时间", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs); Spacer(Modifier.width(8.dp))
                Text("${pkg.publish.approvedAt} · ${pkg.publish.approvalRef}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
        }
        Spacer(Modifier.height(8.dp))
        // The card keeps no selection state; it only calls onPick.
        FsButtonPrimary("选择此档 · 查看明细", onPick, modifier = Modifier.fillMaxWidth())
    }
}

/**
 * Lays out one label/value line with a fixed 96dp single-line label column and a value that takes
 * the remaining width and may wrap; top alignment keeps the label beside the first line of a
 * wrapped value.
 */
@Composable
fun ChronicField(label: String, value: String) {
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = FsTheme.colors.inkA(0.45f), maxLines = 1, style = FsTheme.type.captionXs, modifier = Modifier.width(96.dp))
        Text(value, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs, modifier = Modifier.weight(1f))
    }
}

/**
 * Compares up to three packages column by column; the section title uses the number actually
 * shown, so two packages give "2档怎么选".
 */
@Composable
fun ChronicTierCompareTable(pkgs: List<MockFixtures.ChronicPackage>) {
    // An empty list draws nothing, not even the section card.
    if (pkgs.isEmpty()) return
    val pick = pkgs.take(3)
    FsSectionCard(
        "${pick.size}档怎么选",
        { Icon(Icons.Default.Info, null, Modifier.size(16.dp), tint = FsTheme.colors.brand) }
    ) {
        // The 64dp label column and the equal 1f weights match CompareRow, which keeps the tier
        // headers aligned over their values.
        Row(Modifier.fillMaxWidth().padding(bottom = 4.dp), verticalAlignment = Alignment.Top) {
            Text("项目", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(64.dp))
            pick.forEach { cp ->
                Text(
                    cp.tier, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink, modifier = Modifier.weight(1f)
                )
            }
        }
        CompareRow("周期", pick.map { "${it.durationWeeks} 周" })
        // Counts only required components, unlike the card's chip, which counts all of them.
        CompareRow("必需包含项", pick.map { "${it.components.count { c -> c.required }} 项" })
        CompareRow("核心交付", pick.map { coreDeliveries(it) })
        CompareRow("复盘", pick.map { it.reviewCadence })
        CompareRow("设备数据", pick.map { deviceText(it) })
        CompareRow("营养/实物", pick.map { productText(it) })
        CompareRow("药品引用", pick.map { rxText(it) })
        CompareRow("更适合", pick.map { tierFit(it.tier) })
        Text(
            "对比只说明套餐差异，不构成个体适配结论；适配以六步核对与医师判断为准。",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp)
        )
    }
}

/**
 * Each value gets an equal weight, so the columns line up with the header only when vals has one
 * entry per compared package, as every caller's pick.map ensures.
 */
@Composable
private fun CompareRow(label: String, vals: List<String>) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
        Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(64.dp))
        vals.forEach { v ->
            Text(
                v, color = FsTheme.colors.inkA(0.80f), style = FsTheme.type.captionXs,
                modifier = Modifier.weight(1f).padding(end = 8.dp)
            )
        }
    }
}

/**
 * Keeps required components other than 药品引用, cuts each name before the first "（" and then before "
 * ·", and joins the first two with "、". For example, "血糖监测（7天） · 基础" becomes "血糖监测". If nothing
 * remains, or the joined text is blank, it shows "—".
 */
private fun coreDeliveries(p: MockFixtures.ChronicPackage): String =
    p.components.filter { it.required && it.kind != "药品引用" }
        .map { it.name.substringBefore("（").substringBefore(" ·") }
        .take(2).joinToString("、").ifBlank { "—" }

/**
 * Lists every 数据 component with no limit on count, trimming each name before " ·"; "无" when there
 * are none.
 */
private fun deviceText(p: MockFixtures.ChronicPackage): String =
    p.components.filter { it.kind == "数据" }.map { it.name.substringBefore(" ·") }.joinToString("、").ifBlank { "无" }

/**
 * Same as the device text but for 实物 components, trimming names before "（".
 */
private fun productText(p: MockFixtures.ChronicPackage): String =
    p.components.filter { it.kind == "实物" }.map { it.name.substringBefore("（") }.joinToString("、").ifBlank { "无" }

/**
 * Only checks whether any 药品引用 component exists; no price or name is shown.
 */
private fun rxText(p: MockFixtures.ChronicPackage): String =
    if (p.components.any { it.kind == "药品引用" }) "另计 · 需审方" else "无"

/**
 * Only two tier names are matched exactly; any other string, including an unknown tier, gets the
 * budget-first description.
 */
private fun tierFit(tier: String): String = when (tier) {
    "全程组合" -> "需要医疗协同与药品服务节点"
    "标准组合" -> "需要营养支持与高频复盘"
    else -> "预算优先，先建记录节律"
}
