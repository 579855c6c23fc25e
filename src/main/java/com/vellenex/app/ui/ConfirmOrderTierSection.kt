/*
 * Renders the 组合与差价 (combination and price difference) card for two kinds of selection, a chronic
 * package and a seed tier, each inside FsSectionCard. Both functions take the same path: collect
 * the sibling options that share the current item's pathway, subtract the current price in fen
 * from each option's price, and draw one row per option with its label, a difference line and its
 * absolute price. Fixed notes follow the rows. Both read MockFixtures directly and hold no state
 * of their own, so each call renders only from its argument and the fixtures.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.mock.MockFixtures
import com.vellenex.app.data.model.PackageTier

@Composable
fun ChronicTierSection(chronicPkg: MockFixtures.ChronicPackage) {
    // Siblings are the fixture packages with the same pathwayId. Their order in chronicPackages
    // decides the row order.
    val family = MockFixtures.chronicPackages.filter { it.pathwayId == chronicPkg.pathwayId }
    FsSectionCard(title = "组合与差价", eyebrow = "当前 ${chronicPkg.tier} · ${chronicPkg.durationWeeks} 周") {
        family.forEach { other ->
            val delta = other.priceFen - chronicPkg.priceFen
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text("${other.tier} · ${other.durationWeeks} 周",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.80f))
                    Text(
                        when {
                            // The id check runs first, so the current package reads as the current
                            // choice instead of same price even though its delta is zero. A
                            // different package at an equal price falls through to the else
                            // branch.
                            other.id == chronicPkg.id -> "当前选择"
                            delta > 0 -> "较当前 +${fen2yuan(delta)}"
                            // The delta is negated so that fen2yuan receives a positive amount,
                            // and the minus sign is written in the string here.
                            delta < 0 -> "较当前 -${fen2yuan(-delta)}"
                            else -> "与当前同价"
                        },
                        style = FsTheme.type.captionXs,
                        color = if (other.id == chronicPkg.id) FsTheme.colors.brand
                                else FsTheme.colors.inkA(0.45f),
                    )
                }
                Text(fen2yuan(other.priceFen),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDark)
            }
        }
        Text("升档/换档：同一路径只保留一个生效方案，须先经复盘或客服关闭当前方案，再按未使用权益折算补差；不承诺全额退款。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        // The note on separately billed follow-up visits and medication appears only when at least
        // one component has kind 医疗.
        if (chronicPkg.components.any { it.kind == "医疗" }) {
            Text("复诊与用药按次单独结算，不计入本单应付；是否复诊由医师判断。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
        }
        // Exclusions are joined with a full-width semicolon, and the whole line is hidden when the
        // list is empty.
        if (chronicPkg.exclusions.isNotEmpty()) {
            Text("不含：${chronicPkg.exclusions.joinToString("；")}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

@Composable
fun SeedTierSection(seedTier: PackageTier) {
    // The current price and every sibling price both come from tierPriceFen, so each difference is
    // computed from a single price source.
    val currentPrice = MockFixtures.tierPriceFen(seedTier)
    val family = MockFixtures.catalogTiersOf(seedTier.pathKey)
    FsSectionCard(title = "组合与差价", eyebrow = "当前 ${seedTier.shortLabel} · 参考价格") {
        family.forEach { other ->
            val price = MockFixtures.tierPriceFen(other)
            val delta = price - currentPrice
            Row(
                Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(other.name,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.80f))
                    Text(
                        when {
                            // The ordering matches the chronic section: the identity check comes
                            // before any price comparison.
                            other.id == seedTier.id -> "当前选择"
                            delta > 0 -> "较当前 +${fen2yuan(delta)}"
                            delta < 0 -> "较当前 -${fen2yuan(-delta)}"
                            else -> "与当前同价"
                        },
                        style = FsTheme.type.captionXs,
                        color = if (other.id == seedTier.id) FsTheme.colors.brand
                                else FsTheme.colors.inkA(0.45f),
                    )
                }
                Text(fen2yuan(price),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.brandDark)
            }
        }
        // Both closing notes are always shown, unlike the chronic section's notes, which depend on
        // the package's components and exclusions.
        Text("套餐只含服务与数据包含项；可选单品在病种详情单列加购，不并入套餐价。药品费用为处方/审方后专属服务项。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text("以上价格与组合为当前方案参考，最终以确认页为准。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
    }
}
