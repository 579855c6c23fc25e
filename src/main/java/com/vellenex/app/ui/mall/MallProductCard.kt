/*
 * Renders mall products as two-column cards and picks how a filtered product list is laid out.
 * MallProductListSection shows an empty state, or one grid, or, when foundation status is Red, two
 * grids split by foundation role with a warning between them. ProductGrid pairs products into rows
 * and binds each callback to its product before passing it to ProductCard. Each card looks up the
 * product's theory record by id and turns it, with scene and the demo flag, into fit info. The fit
 * state sets the header chip, the meta text and its color, and whether add-to-cart and buy buttons
 * appear at all.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * 商品格子的图标块：资料类别、适配状态、商品类型与「已具备」标记。
 */
@Composable
fun ProductVisualHeader(p: MallProduct, fit: FitInfo, owned: Boolean) {
    val c = FsTheme.colors
    // productVisual supplies the tint behind the block plus the icon and foreground color reused
    // for the icon, type label and owned marker.
    val v = productVisual(p)
    Box(
        Modifier.fillMaxWidth().height(96.dp).clip(RoundedCornerShape(12.dp)).background(v.tint),
    ) {
        Icon(v.icon, null, tint = v.fg.copy(alpha = 0.72f), modifier = Modifier.size(38.dp).align(Alignment.Center))
        // The top-start badge shows legalShortOf(p) on one line over a 90% opaque card-colored
        // pill so it stays readable on any tint.
        Box(
            Modifier.align(Alignment.TopStart).padding(6.dp).clip(CircleShape).background(c.card.copy(alpha = 0.9f))
                .padding(horizontal = 8.dp, vertical = 2.dp),
        ) { Text(legalShortOf(p), style = FsTheme.type.captionXs, color = c.inkA(0.65f), maxLines = 1) }
        // The top-end chip takes both its label and tone from the fit state, so the header always
        // agrees with the card's action area.
        Box(Modifier.align(Alignment.TopEnd).padding(6.dp).clip(CircleShape).background(c.card.copy(alpha = 0.9f))
            .padding(1.dp)) { FsStatusChip(fit.state.metaLabel, fit.state.tone) }
        Text(typeOf(p), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = v.fg.copy(alpha = 0.8f), modifier = Modifier.align(Alignment.BottomStart).padding(8.dp))
        // The owned marker is drawn only when the caller reports the product id as owned;
        // otherwise the bottom-end corner stays empty.
        if (owned) Text("已具备", style = FsTheme.type.captionXs, color = v.fg,
            modifier = Modifier.align(Alignment.BottomEnd).padding(6.dp).clip(CircleShape).background(c.card.copy(alpha = 0.85f)).padding(horizontal = 8.dp, vertical = 1.dp))
    }
}

@Composable
fun ProductGrid(
    products: List<MallProduct>,
    scene: String?,
    onAddCart: (MallProduct) -> Unit,
    onBuyNow: (MallProduct) -> Unit,
    onOpenTheory: (MallProduct) -> Unit,
    onOpenDetail: (MallProduct) -> Unit,
    ownedIds: Set<String>,
) {
    // chunked(2) pairs products in list order, so five products give rows of 2, 2 and 1.
    products.chunked(2).forEach { row ->
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md), verticalAlignment = Alignment.Top) {
            row.forEach { p ->
                ProductCard(
                    p,
                    scene = scene,
                    onAddCart = { onAddCart(p) },
                    onBuyNow = { onBuyNow(p) },
                    onOpenTheory = { onOpenTheory(p) },
                    onOpenDetail = { onOpenDetail(p) },
                    owned = p.id in ownedIds,
                    modifier = Modifier.weight(1f),
                )
            }
            // A lone card with weight(1f) would take the whole row; the weighted spacer keeps it
            // at half width, aligned with the cards above.
            if (row.size == 1) Spacer(Modifier.weight(1f))
        }
    }
}

@Composable
fun ProductCard(
    p: MallProduct,
    scene: String?,
    onAddCart: () -> Unit,
    onBuyNow: () -> Unit,
    onOpenTheory: () -> Unit,
    onOpenDetail: () -> Unit,
    owned: Boolean,
    modifier: Modifier = Modifier,
) {
    val c = FsTheme.colors
    // 商城卡：唯一业务入口 = 本场景六步适配（fit）。卡内只显示适配结论 + 问题成因短句。
    val pt = MockProductTheory.theoryOf(p.id)
    val fit = fitInfoOf(pt, scene, p.demo)
    // 动作标签：复用商品理论的动作；无理论档案或为空时按商品兜底。
    val methods = pt?.theory?.methods?.takeIf { it.isNotEmpty() } ?: listOf(wufaOfProduct(p))
    // 基础定位：由本品理论的 pathwayRefs 导出。
    val role = foundationRoleOf(pt?.theory?.pathwayRefs ?: emptyList())
    val fchip = foundationChipOf(role)
    // 卡片副信息：合格卡给适配通过说明；非合格卡把基础定位与理由合并成一行。
    val meta = if (fit.state != FitState.Eligible) {
        listOfNotNull(fchip?.first, fit.reason).joinToString(" · ")
    } else if (fchip != null) "${fchip.first} · 六步适配通过" else "六步适配通过 · 可正常选购"
    // 说明行语义色：拦截见红，待复核/未知见金，合格见中性。
    val metaColor = when (fit.state) {
        FitState.Blocked -> c.risk
        FitState.NeedsReview, FitState.Unknown -> c.goldDeep
        FitState.Eligible -> c.inkA(0.45f)
    }
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(c.card)
            .border(1.dp, c.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onOpenDetail)
            .padding(8.dp),
    ) {
        ProductVisualHeader(p, fit, owned)
        Spacer(Modifier.height(8.dp))
        // The fixed 42dp height fits two lines, so one-line and two-line names leave the price at
        // the same height across a row.
        Text(p.name, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = c.ink, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.height(42.dp))
        Spacer(Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.Bottom) {
            // The price is kept in fen and converted for display by fen2yuan.
            Text(fen2yuan(p.priceFen), style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold), color = c.brand)
            Text(" / 件", style = FsTheme.type.captionXs, color = c.inkA(0.45f), modifier = Modifier.padding(bottom = 2.dp))
        }
        Text(p.seller, style = FsTheme.type.captionXs, color = c.inkA(0.45f), maxLines = 1, overflow = TextOverflow.Ellipsis)

        Spacer(Modifier.height(8.dp))
        // 动作标签 + 示例标记
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // Only the first method is shown, even when the theory lists several.
            WufaChip(methods.first(), "动作 · ${wufaPlainOf(methods.first())}")
            if (p.demo) FsStatusChip("示例", FsTone.Neutral)
        }
        Spacer(Modifier.height(4.dp))
        // Fixed 34dp height for up to two lines keeps the action area aligned between neighbouring
        // cards.
        Text(meta, style = FsTheme.type.captionXs, color = metaColor, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.height(34.dp))
        Spacer(Modifier.height(2.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // 仅有理论档案时提供适配档案入口
            if (pt != null) {
                Text("适配档案 ›", style = FsTheme.type.captionXs, color = c.goldDeep,
                    modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onOpenTheory).padding(vertical = 4.dp))
            }
            Spacer(Modifier.weight(1f))
            // The detail link calls the same handler as tapping the whole card.
            Text("详情 ›", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = c.brand,
                modifier = Modifier.clip(RoundedCornerShape(6.dp)).clickable(onClick = onOpenDetail).padding(vertical = 4.dp))
        }

        Spacer(Modifier.height(8.dp))
        // 行动区：合格 → 加购/购买；非合格 → 只给结论提示，不给加购/购买
        if (fit.state != FitState.Eligible) {
            // The else branch covers Unknown only, because Eligible never reaches this block.
            val (warnBg, warnFg, warnText) = when (fit.state) {
                FitState.Blocked -> Triple(c.riskSoft, c.risk, "暂不建议加购 · 见理由")
                FitState.NeedsReview -> Triple(c.goldSoft, c.goldDeep, "待复核 · 暂不可购买")
                else -> Triple(c.controlBg, c.inkA(0.65f), "资料不足 · 补齐后评估")
            }
            Box(
                Modifier.fillMaxWidth().height(34.dp).clip(RoundedCornerShape(10.dp)).background(warnBg),
                contentAlignment = Alignment.Center,
            ) { Text(warnText, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = warnFg, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        } else {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // 次按加购 + 主按购买
                MallCardButton("加购", selected = false, onClick = onAddCart, icon = Icons.Default.AddShoppingCart, modifier = Modifier.weight(1f))
                MallCardButton("购买", selected = true, onClick = onBuyNow, modifier = Modifier.weight(1f))
            }
        }
    }
}

/** 商品区：空态 / 基础健康待改善时分区 / 其余平铺，三种渲染。 */
@Composable
fun MallProductListSection(
    list: List<MallProduct>,
    scene: String?,
    activeFilterCount: Int,
    category: String,
    foundationStatus: SleepFoundationRegistry.FoundationStatus,
    ownedIds: Set<String>,
    onAddCart: (MallProduct) -> Unit,
    onBuyNow: (MallProduct) -> Unit,
    onOpenTheory: (MallProduct) -> Unit,
    onOpenDetail: (MallProduct) -> Unit,
    onClearAllFilters: () -> Unit,
) {
    // Branches are checked in order, so an empty list shows the empty state even when foundation
    // status is Red.
    when {
        // 空态带可操作指引：避免用户困在“啥都没有”里不知下一步做什么。
        list.isEmpty() -> {
            FsEmptyState(
                title = "当前筛选没有商品",
                hint = when {
                    // Active filters take precedence: the category-specific hint appears only when
                    // no filter is active.
                    activeFilterCount > 0 -> "可清除筛选（资料类别 / 动作类别 / 价格 / 只看已适配）或换个关键词"
                    category == "保健食品" ->
                        "保健食品为独立法定类别：须取得注册/备案凭证后上架，不与普通食品合并展示"
                    else -> "普通商品按实际资质与资料版本上架"
                },
                action = { FsButtonGhost("查看全部", onClick = onClearAllFilters) },
            )
        }
        // 基础健康为红：非疾病特异品在前，疾病特异品在提示后单独成区。
        foundationStatus == SleepFoundationRegistry.FoundationStatus.Red -> {
            // The two filters use opposite conditions, so each product lands in exactly one list
            // and keeps its original order.
            val nondisease = list.filter { foundationRoleOfProduct(it.id) != FoundationProductRole.Disease }
            val disease = list.filter { foundationRoleOfProduct(it.id) == FoundationProductRole.Disease }
            if (nondisease.isNotEmpty()) {
                ProductGrid(nondisease, scene, onAddCart, onBuyNow, onOpenTheory, onOpenDetail, ownedIds)
            }
            // The warning banner and the second grid appear only when at least one disease-role
            // product is present.
            if (disease.isNotEmpty()) {
                Column(
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft.copy(alpha = 0.6f))
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text("基础健康待改善 · 以下疾病特异加量单品不进入推荐位",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.risk)
                    Text("仍按六步适配结论展示，购买核对不变。",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                // Disease-role products keep the same callbacks and owned ids, so their cards
                // still show fit-based buy or warning actions.
                ProductGrid(disease, scene, onAddCart, onBuyNow, onOpenTheory, onOpenDetail, ownedIds)
            }
        }
        // 其余情况直接平铺过滤结果
        else -> ProductGrid(list, scene, onAddCart, onBuyNow, onOpenTheory, onOpenDetail, ownedIds)
    }
}
