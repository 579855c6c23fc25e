/*
 * Renders the component list of one package tier as a section card, with one bordered card per
 * component in the order of tier.components, plus an optional stage notice on top and a
 * launch-policy notice at the bottom. Checked ids, the expanded evidence card and the chosen SKU
 * all live with the caller and arrive as arguments. Taps only report through callbacks (toggle,
 * evidence, SKU, navigation), so the screen changes only after the caller updates that state and
 * recomposes. Labels, prices and launch conditions come from lookups keyed by the component's
 * kind, each with a fixed fallback when a kind is missing.
 */
package com.vellenex.app.ui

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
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
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.ComponentKind
import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.PackageComponent
import com.vellenex.app.data.model.PackageTier
import com.vellenex.app.data.model.SkuOption

/**
 * 套餐包含项列表：渲染每条 [PackageComponent] 的类型徽标、勾选框、"为何需要"卡、多规格选择、
 * 已具备用品 / 预计负担 / 启动条件与跳转按钮；底部提示条说明启动策略。
 *
 * 可选项经 [onToggleChecked] 切勾；多 SKU 项「必选其一」条把当前 [selSkuOf] 命中的 SKU 高亮，点击经 [onSelectSku] 更换。
 */
@Composable
fun PackageComponentList(
    tier: PackageTier,
    stageLocked: Boolean,
    checkedIds: List<String>,
    onToggleChecked: (String) -> Unit,
    selectedId: String?,
    onToggleEvidence: (String) -> Unit,
    selSkuOf: (PackageComponent) -> SkuOption?,
    onSelectSku: (componentId: String, skuId: String) -> Unit,
    /** 大于 0 时底部提示条追加「等待」包含项的说明。 */
    optionalCount: Int,
    /** 复诊开方入口（ClinicalRef 项的按钮）。 */
    onOpenClinical: () -> Unit,
    onNavigateRail: (String) -> Unit,
) {
    FsSectionCard(title = "套餐包含项", {}) {
        // The notice appears once above the list, not per component. It explains why optional
        // boxes render empty while the stage is locked.
        if (stageLocked) {
            FsNoticeBar(
                "本阶段先建立完成经验：可选加量项在「调整观察」后开放；此前即使已勾选也不计入合计。",
                FsTone.Neutral,
            )
            Spacer(Modifier.height(8.dp))
        }
        // With an empty component list, only the optional stage notice and the footer notice
        // render.
        tier.components.forEach { c ->
            val meta = kindMeta[c.kind]
            // Required components always count as checked, whatever checkedIds holds. An optional
            // component counts only when its id is in checkedIds.
            val checked = c.required || checkedIds.contains(c.id)
            // Required components, and every component while the stage is locked, get no click
            // handler on the checkbox row.
            val locked = c.required || stageLocked
            // ClinicalRef always gets the fixed unpriced label. For other kinds, a positive
            // priceOfComponent result is formatted, and zero or a negative value falls back to the
            // included-in-package label.
            val priceText = when (c.kind) {
                ComponentKind.ClinicalRef -> "不计价 · 审方后专属服务项"
                else -> if (priceOfComponent(c) > 0) pkgFen2yuan(priceOfComponent(c)) else "含在套餐"
            }
            // 必选 / 阶段未开放的项不可切换勾选。
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.card)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
            ) {
                // 标签行：kind 徽标 + 必需/可选/阶段未开放 + 等待
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A kind with no entry in kindMeta still renders, using the task-pack label
                    // and the Jade tone.
                    FsChip(meta?.first ?: "任务包", meta?.second ?: FsTone.Jade, small = true)
                    FsChip(
                        text = when {
                            // Branch order matters: a required component keeps the required label
                            // even while stageLocked is true.
                            c.required -> "必需"
                            stageLocked -> "阶段未开放"
                            else -> "可选"
                        },
                        tone = if (c.required) FsTone.Jade else FsTone.Neutral,
                        small = true,
                    )
                    // Only the Waiting status adds the gold chip; other statuses add nothing to
                    // this row.
                    if (c.status == ItemStatus.Waiting) FsChip(text = "等待", tone = FsTone.Gold, small = true)
                }
                Spacer(Modifier.height(8.dp))
                // When locked, the plain Modifier is chained, so the row has no click handler.
                // Otherwise a tap anywhere in the row, including its vertical padding, sends the
                // id to onToggleChecked.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .then(
                            if (locked) Modifier
                            else Modifier.clickable { onToggleChecked(c.id) },
                        )
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Required components get no checkbox at all, only their name.
                    if (!c.required) {
                        // A locked stage forces the box to look unchecked even for ids in
                        // checkedIds. For example, with stageLocked true and the id checked, on is
                        // false, the box keeps the card background, and the border turns faint.
                        val on = checked && !stageLocked
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .border(
                                    1.dp,
                                    if (stageLocked) FsTheme.colors.inkA(0.20f) else FsTheme.colors.brand,
                                    RoundedCornerShape(4.dp),
                                )
                                .background(if (on) FsTheme.colors.brand else FsTheme.colors.card),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The check icon uses the card color as its tint, so it shows against
                            // the brand-filled box.
                            if (on) {
                                Icon(Icons.Default.CheckCircle, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.card)
                            }
                        }
                        Spacer(Modifier.width(8.dp))
                    }
                    // Dimming of the name depends only on required and checkedIds, not on
                    // stageLocked. A checked optional name therefore keeps full ink color while
                    // its box shows as empty during a locked stage.
                    Text(
                        text = c.name,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                        color = if (!c.required && !checkedIds.contains(c.id)) FsTheme.colors.inkA(0.45f) else FsTheme.colors.ink,
                    )
                }
                // "为何需要"卡，点击切换展开
                PackageWhyCard(c, expanded = selectedId == c.id, onToggle = { onToggleEvidence(c.id) })
                // The reason line needs both the Waiting status and a non-null waitReason; either
                // one alone shows nothing.
                if (c.status == ItemStatus.Waiting && c.waitReason != null) {
                    Text(c.waitReason, style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
                }
                // 多 SKU 必选其一
                val skus = c.skus
                // The selector appears only for two or more SKUs. A null list or a single SKU
                // skips it entirely.
                if (skus != null && skus.size > 1) {
                    Spacer(Modifier.height(8.dp))
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .background(FsTheme.colors.brandSoft.copy(alpha = .5f))
                            .border(1.dp, FsTheme.colors.brand.copy(alpha = .20f), RoundedCornerShape(FsTheme.shape.chip))
                            .padding(FsTheme.space.sm),
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The header counts every SKU in the list, for example three options
                            // give "3 个规格可选".
                            Text(
                                text = "必选其一 · ${skus.size} 个规格可选",
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                color = FsTheme.colors.brand,
                            )
                            // The weighted spacer pushes the recommended chip to the right edge of
                            // the header row.
                            Spacer(Modifier.weight(1f))
                            // The chip follows the SKU currently returned by selSkuOf. A null
                            // selection, or a selection not marked recommended, hides it.
                            if (selSkuOf(c)?.recommended == true) {
                                FsChip("默认·官方推荐位", tone = FsTone.Gold, small = true)
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                        // Each SKU is compared by id with the current selection, so a null
                        // selection leaves every row unhighlighted.
                        skus.forEach { sku ->
                            val on = selSkuOf(c)?.id == sku.id
                            // The whole row, padding included, is clickable and always calls
                            // onSelectSku, even when that SKU is already selected.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                                    .background(if (on) FsTheme.colors.card else FsTheme.colors.card.copy(alpha = .60f))
                                    .border(
                                        1.dp,
                                        if (on) FsTheme.colors.brand else FsTheme.colors.inkA(0.06f),
                                        RoundedCornerShape(FsTheme.shape.chip),
                                    )
                                    .clickable { onSelectSku(c.id, sku.id) }
                                    .padding(horizontal = 12.dp, vertical = 8.dp),
                            ) {
                                Column {
                                    Row(
                                        horizontalArrangement = Arrangement.Start,
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        Text(
                                            text = sku.name,
                                            modifier = Modifier.weight(1f),
                                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                                            color = if (on) FsTheme.colors.brand else FsTheme.colors.inkA(0.80f),
                                        )
                                        // A SKU with priceFen of zero or below shows the literal
                                        // "¥0" instead of going through pkgFen2yuan.
                                        Text(
                                            text = if (sku.priceFen > 0) pkgFen2yuan(sku.priceFen) else "¥0",
                                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                            color = FsTheme.colors.ink,
                                        )
                                    }
                                    // specNote is optional and adds a line only when present.
                                    sku.specNote?.let {
                                        Text(it, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                                    }
                                    // An empty item list shows the pending-breakdown message in
                                    // place of the item lines.
                                    if (sku.items.isNotEmpty()) {
                                        sku.items.forEach { it2 ->
                                            Row(
                                                modifier = Modifier.fillMaxWidth(),
                                                horizontalArrangement = Arrangement.Start,
                                                verticalAlignment = Alignment.CenterVertically,
                                            ) {
                                                // Each item line shows the item name and quantity,
                                                // and the amount text beside it is right-aligned by
                                                // the weighted name text.
                                                Text("商品 · ${it2.name} × ${it2.qty}", modifier = Modifier.weight(1f), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                                                Text(
                                                    text = if (it2.priceFen > 0) pkgFen2yuan(it2.priceFen * it2.qty) else "¥0",
                                                    style = FsTheme.type.captionXs,
                                                    color = FsTheme.colors.inkA(0.45f),
                                                )
                                            }
                                        }
                                    } else {
                                        Text("单品明细待供应链拆分，核验后再展示", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
                                    }
                                }
                            }
                            Spacer(Modifier.height(4.dp))
                        }
                        // The note sits under the SKU rows inside the selector and renders only
                        // when the selector itself does.
                        Text(
                            "丰俭由人：¥0 项 = 待补项已由已有用品覆盖的零成本替代（用现有用品替代，不额外花钱）；付费项 = 对应待补项的新购覆盖。默认选中推荐规格（不构成个体适配结论）；可更换，合计随所选规格重新计算。",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
                // 已具备用品 / 预计负担 / 提供方与价格
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                    // The fixed 64dp label width lines up the values of the two rows that follow.
                    Text("已具备用品", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(64.dp))
                    // The substitute text comes from substituteOf for every component, whatever
                    // its kind.
                    Text(substituteOf(c), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.80f))
                }
                Row(verticalAlignment = Alignment.Top) {
                    Text("预计负担", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(64.dp))
                    // burdenOf gives the estimated-burden text, shown for every component.
                    Text(burdenOf(c), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.80f))
                }
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(c.seller, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        // Same two-or-more condition as the selector. Without a selection, the
                        // "未选择" label is shown.
                        if ((skus?.size ?: 0) > 1) {
                            Text("已选：${selSkuOf(c)?.name ?: "未选择"}", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                        }
                    }
                    // For ClinicalRef this gives the same string that priceText already holds. The
                    // kind check also switches the price color to goldDeep.
                    val finalPrice = if (c.kind == ComponentKind.ClinicalRef) "不计价 · 审方后专属服务项" else priceText
                    Text(finalPrice, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = if (c.kind == ComponentKind.ClinicalRef) FsTheme.colors.goldDeep else FsTheme.colors.ink)
                }
                // kind-aware link
                when (c.kind) {
                    // ClinicalRef calls onOpenClinical directly. The other kinds pass a fixed
                    // route string to onNavigateRail.
                    ComponentKind.ClinicalRef -> {
                        Spacer(Modifier.height(8.dp))
                        FsButtonGhost(label = "去医药 · 复诊开方", onClick = onOpenClinical, modifier = Modifier.fillMaxWidth())
                    }
                    ComponentKind.Product -> {
                        Spacer(Modifier.height(8.dp))
                        // Product components route to "app/mall".
                        FsButtonGhost(label = "商城按需选购", onClick = { onNavigateRail("app/mall") }, modifier = Modifier.fillMaxWidth())
                    }
                    ComponentKind.Service -> {
                        Spacer(Modifier.height(8.dp))
                        // Service components route to "app/booking".
                        FsButtonGhost(label = "去预约 / 服务进度", onClick = { onNavigateRail("app/booking") }, modifier = Modifier.fillMaxWidth())
                    }
                    ComponentKind.Task -> {
                        Spacer(Modifier.height(8.dp))
                        // Task components route to "app/tasks".
                        FsButtonGhost(label = "五法任务", onClick = { onNavigateRail("app/tasks") }, modifier = Modifier.fillMaxWidth())
                    }
                }
                // 启动条件
                Row(modifier = Modifier.padding(top = 4.dp), verticalAlignment = Alignment.Top) {
                    Text("启动条件", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.weight(1f))
                    // Kinds missing from launchCondition show the institution-arrangement fallback
                    // label.
                    FsChip(launchCondition[c.kind] ?: "按接诊机构安排", tone = FsTone.Info, small = true)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        FsNoticeBar(
            buildString {
                // The sentence about waiting items is added only when optionalCount is positive.
                // Its trailing space separates it from the fixed sentence that always follows, so
                // with optionalCount 0 only the fixed sentence remains.
                if (optionalCount > 0) append("已具备条件的包含项可独立生效；「等待」包含项不阻断整份计划，满足条件后分别启动。 ")
                append("三种启动策略（付款后 / 用户准备完成后 / 预约机构条件满足后）在购买前逐项披露；各包含项独立启动，互不等待。")
            },
            FsTone.Jade,
        )
    }
}
