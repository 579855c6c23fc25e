/*
 * Renders one herbal SKU as a section card. It shows two chip rows, caption lines, a tinted box
 * with claim-boundary and safety text, a link to the detail view and a call-to-action button. The
 * foundation chip comes from herbFoundationMeta, which looks up the SKU's categories in
 * TcmCatalog.skuCategories. For disease-specific categories it also reads the shared
 * SleepFoundationRegistry.status. The caller supplies the CTA label and both click handlers, and
 * the card keeps no state of its own.
 */
package com.vellenex.app.ui.herbs

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.data.tcm.TcmSku
import com.vellenex.app.domain.theory.SleepFoundationRegistry

private const val SLEEP_CATEGORY = "神经精神睡眠"
private val DISEASE_SPECIFIC_CATEGORIES = setOf("代谢内分泌", "心脑血管")

/**
 * Branch order matters: a SKU in the sleep category gets the sleep label even if it also has a
 * disease-specific category. A null set fails both safe-call checks and falls to the neutral
 * default. For example, the set {代谢内分泌} with registry status Yellow yields the Gold "专业评估后再用"
 * label.
 */
private fun herbFoundationMeta(categories: Set<String>?): Pair<String, FsTone> = when {
    categories?.contains(SLEEP_CATEGORY) == true -> "基础支持 · 睡眠相关" to FsTone.Jade
    categories?.any { it in DISEASE_SPECIFIC_CATEGORIES } == true -> when (SleepFoundationRegistry.status) {
        SleepFoundationRegistry.FoundationStatus.Red -> "基础参考 · 基础优先" to FsTone.Risk
        SleepFoundationRegistry.FoundationStatus.Yellow -> "基础参考 · 专业评估后再用" to FsTone.Gold
        SleepFoundationRegistry.FoundationStatus.Green -> "基础参考 · 可并行" to FsTone.Jade
        SleepFoundationRegistry.FoundationStatus.Unknown -> "基础参考 · 待评估" to FsTone.Neutral
    }
    else -> "基础参考 · 非疾病特异" to FsTone.Neutral
}

/** 草本 SKU 卡：合法性 / 渠道 / 产区追溯 / 批次状态 / 安全字段 + 五项证据详情入口。*/
@Composable
fun A70HerbSkuCard(
    sku: TcmSku,
    ctaLabel: String,
    onCta: () -> Unit,
    onOpenDetail: () -> Unit,
) {
    // This is a substring match on legalClass. isFood sets the legal-class chip tone, the box
    // background and border colours, and the extra sentence appended to the claim-boundary text.
    val isFood = sku.legalClass.contains("饮片")
    // An id that is absent from skuCategories gives null here, and herbFoundationMeta maps null to
    // the neutral non-disease-specific label.
    val foundationMeta = herbFoundationMeta(TcmCatalog.skuCategories[sku.id])
    FsSectionCard(sku.name) {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FsChip(sku.legalClass, if (isFood) FsTone.Gold else FsTone.Jade, compact = true)
            // Only "medical" and "clinic" get their own labels; any other channel value, including
            // an empty one, is shown as the mall channel. Only "medical" gets the Gold tone.
            FsChip(
                when (sku.channel) {
                    "medical" -> "渠道 · 医药"
                    "clinic" -> "渠道 · 诊所"
                    else -> "渠道 · 商城"
                },
                if (sku.channel == "medical") FsTone.Gold else FsTone.Neutral,
                compact = true,
            )
            FsChip(
                if (sku.rxRequired) "需处方" else "无需处方",
                if (sku.rxRequired) FsTone.Risk else FsTone.Jade,
                compact = true,
            )
        }
        FlowRow(
            modifier = Modifier.padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            FsChip(foundationMeta.first, foundationMeta.second, compact = true)
            // The controlled chip appears only when sku.controlled is true, so the second row may
            // hold just the foundation chip.
            if (sku.controlled) FsChip("毒性饮片 · 双人复核", FsTone.Risk, compact = true)
        }
        Text(
            text = "规格：${sku.specification} · 产区：${sku.origin}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // Batch status appears only as the stored text, and the caption notes that no numeric
        // values are shown.
        Text(
            text = "批次状态：${sku.batchStatus}（不展示数值）",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Text(
            text = "微量元素：${sku.traceElements}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(if (isFood) FsTheme.colors.goldSoft.copy(alpha = 0.55f) else FsTheme.colors.cardAlt)
                .border(
                    1.dp,
                    if (isFood) FsTheme.colors.gold.copy(alpha = 0.3f) else FsTheme.colors.hairline,
                    RoundedCornerShape(FsTheme.shape.card),
                )
                .padding(FsTheme.space.sm),
        ) {
            // Food-class SKUs get an added sentence saying this page shows no price or shopping
            // cart; other classes show the claim boundary alone.
            Text(
                text = if (isFood) "声称边界：${sku.claimBoundary} 本页不展示价格与购物车。" else "声称边界：${sku.claimBoundary}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Text(
                text = "安全：${sku.safety}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
        }
        // Because clip comes before clickable, the ripple keeps the chip's rounded corners.
        // Because padding comes after clickable, the vertical padding lies inside the tappable
        // area.
        Text(
            text = "查看五项证据与批次详情 ›",
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            modifier = Modifier
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable(onClick = { onOpenDetail() })
                .padding(vertical = 8.dp),
        )
        // This is a full-width ghost button that runs onCta with the caller's label. It is
        // separate from the detail link above, which runs onOpenDetail.
        FsButtonGhost(ctaLabel, onCta, Modifier.fillMaxWidth())
    }
}
