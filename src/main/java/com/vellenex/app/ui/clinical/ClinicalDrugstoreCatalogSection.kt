/*
 * Renders two drugstore sections that hold no state of their own and only read their parameters.
 * The catalog turns an already-filtered product list into cards whose chips call back to the
 * caller. The cart resolves its ids against the product list, shows a reference total formatted by
 * rxFen2yuan, and exposes submit, remove and clear callbacks. All cart changes and submission
 * happen in the caller.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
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
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DrugCategory
import com.vellenex.app.data.mock.DrugProduct
import com.vellenex.app.data.mock.MockProductTheory

/**
 * 药品目录：按页签筛好的商品卡。OTC 可加入拟购清单；须处方的商品不提供加购，只提示处方与审方要求；
 * 「颗粒/制剂」页签不上架商品。
 */
@Composable
internal fun ClinicalDrugstoreCatalogSection(
    selectedTab: String,
    filtered: List<DrugProduct>,
    onToast: (String) -> Unit,
    onAddToCart: (DrugProduct) -> Unit,
    onConsult: (DrugProduct) -> Unit,
    onTheory: (DrugProduct) -> Unit,
) {
    // This check runs before the empty check, so on this tab even a non-empty filtered list shows
    // only the explanation card.
    if (selectedTab == "CTRL") {
        FsSectionCard("颗粒 / 制剂") {
            Text(
                "配方颗粒与医疗机构制剂须凭医师处方并经药师审方后调配，本专区不单独上架。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
        return
    }
    // An empty list shows the empty state and returns, so no product cards are built.
    if (filtered.isEmpty()) {
        FsEmptyState(title = "没有匹配的药品", hint = "换个关键词或页签试试")
        return
    }
    filtered.forEach { p ->
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                .padding(FsTheme.space.md),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    p.name,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                )
                // The chip label comes from the category. Only DrugCategory.Rx gets the gold tone,
                // and every other category gets jade.
                FsStatusChip(label = p.category.label, tone = if (p.category == DrugCategory.Rx) FsTone.Gold else FsTone.Jade)
            }
            // The shortage suffix is added when stock is zero or negative. For example, stock 0
            // appends " · 暂时缺货" after the seller, while stock 5 adds nothing. The price is passed
            // in fen to rxFen2yuan.
            Text(
                "${p.spec} · ${rxFen2yuan(p.priceFen)} · ${p.seller}" + if (p.stock <= 0) " · 暂时缺货" else "",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Text(p.note, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Branch order matters here. needsRx is tested first, so an out-of-stock
                // prescription product shows the prescription chip, not the shortage chip. Only
                // in-stock products with needsRx false get the add button. needsRx is a separate
                // field from the category that sets the chip tone above.
                when {
                    // 处方药不进拟购清单：须有效处方并经药师审方
                    p.needsRx -> FsChip(
                        "须有效处方 + 审方通过",
                        tone = FsTone.Gold,
                        onClick = { onToast("「${p.name}」须凭有效处方并经药师审方后购买，请先复诊开方") },
                    )
                    // This chip has no onClick, so tapping it does nothing.
                    p.stock <= 0 -> FsChip("暂时缺货", tone = FsTone.Neutral)
                    else -> FsChip("加入拟购清单", tone = FsTone.Jade, onClick = { onAddToCart(p) }, selected = true)
                }
                // Every product gets the consult chip, whatever its stock or prescription status.
                FsChip("用药咨询", tone = FsTone.Neutral, onClick = { onConsult(p) })
                // theoryOf is called for each product on every composition. The link appears only
                // when it returns non-null for the product id.
                if (MockProductTheory.theoryOf(p.id) != null) {
                    Text(
                        "适配档案 ›",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.brand,
                        modifier = Modifier.clickable { onTheory(p) },
                    )
                }
            }
        }
    }
}

/** 拟购清单：列出已选药品与合计，提交为药房咨询工单（不在此下单或支付）。 */
@Composable
internal fun ClinicalDrugstoreCartSection(
    cart: List<String>,
    products: List<DrugProduct>,
    submitting: Boolean,
    onSubmit: () -> Unit,
    onRemoveFromCart: (String) -> Unit,
    onClearCart: () -> Unit,
    onToast: (String) -> Unit,
) {
    // Ids with no matching product are left out, as the submitted ticket leaves them out.
    val items = cart.mapNotNull { id -> products.firstOrNull { it.id == id } }
    // The count is of resolved items, not of cart.size. A cart of three ids with one unknown id
    // shows "（2 件）". A duplicated id resolves to the same product twice, so it is listed and
    // counted twice.
    FsSectionCard("拟购清单（${items.size} 件）") {
        items.forEach { p ->
            Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${p.name} · ${p.spec} · ${rxFen2yuan(p.priceFen)}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.8f),
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "移除",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.risk,
                    modifier = Modifier.clickable {
                        // The toast is shown right after the callback, whatever the caller does
                        // with the removal. Removal is keyed by id, so the caller decides whether
                        // one or all copies of a duplicated id go.
                        onRemoveFromCart(p.id)
                        onToast("已移出拟购清单：「${p.name}」")
                    },
                )
            }
        }
        // The total sums priceFen over resolved items, duplicates included. For example, 1280 and
        // 350 fen give 1630 fen before formatting. An empty list gives 0.
        Text(
            "参考合计 ${rxFen2yuan(items.sumOf { it.priceFen })}；本清单不构成订单，支付与配送由药房核单后另行确认。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // While submitting is true, the label switches and the button is disabled. onSubmit takes
        // no arguments, so the caller must already hold the cart it submits.
        FsButtonPrimary(
            if (submitting) "提交中…" else "提交药房咨询工单",
            onClick = onSubmit,
            enabled = !submitting,
            modifier = Modifier.fillMaxWidth(),
        )
        // Clearing goes straight to onClearCart with no confirmation step in this section.
        FsButtonGhost("清空拟购清单", onClick = onClearCart, modifier = Modifier.fillMaxWidth())
    }
}
