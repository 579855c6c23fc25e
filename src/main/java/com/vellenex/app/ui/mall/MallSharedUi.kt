/*
 * Shared Compose pieces for the mall and cart screens: method chips, package reference chips,
 * entry cards, card buttons, quantity controls, a cart badge and bullet rows. Every composable
 * reads colors and text styles from FsTheme when it is composed and keeps no state of its own.
 * Counts, selection flags and click lambdas come from the caller, which owns the state and changes
 * it when the callbacks fire. PackageRefChips is the one function that looks up data: it reads
 * pathway references from MockProductTheory and keeps only those that have a label in
 * PATHWAY_LABEL. QtyStepper and QtyStepButton are separate quantity controls, and both use 44dp
 * touch areas.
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Medication
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.model.WuMethod

/** 慢病套餐 / 购物袋共用的微 UI 块。纯展示 + 轻交互。 */

@Composable
fun WufaChip(method: WuMethod, text: String) {
    // The tone comes from wufaTone for the given method, and the text is shown exactly as passed,
    // so the caller chooses the label.
    FsChip(text = text, tone = wufaTone(method), colored = true)
}

/**
 * 套餐详情里每个商品的「所属病种链」引用标识：从 [MockProductTheory] 推导路径引用，
 * 标签取自 [PATHWAY_LABEL]。每条有名的路径引用渲染一个 chip（如「便秘标准组合 · 标准组合包含项」），
 * 点击打开套餐；无 theory、或无有名路径引用时显示空态「独立单品」。
 */
@Composable
fun PackageRefChips(productId: String, onOpenPackages: () -> Unit) {
    // Each safe call short-circuits, so a missing theory entry, a null theory or null pathwayRefs
    // all become an empty list and end in the 独立单品 branch.
    val refs = MockProductTheory.theoryOf(productId)?.theory?.pathwayRefs.orEmpty()
    // 只渲染 PATHWAY_LABEL 里有名的路径引用；一条都没有 → 独立单品
    val labels = refs.filter { it in PATHWAY_LABEL }
    if (labels.isEmpty()) {
        FsStatusChip(text = "独立单品", tone = FsTone.Neutral)
    } else {
        // Duplicate ids in pathwayRefs are not removed, so each one renders its own chip. Every
        // chip calls the same onOpenPackages and passes no pathway id.
        labels.forEach { pid ->
            FsChip(
                text = "${PATHWAY_LABEL[pid]} · 标准组合包含项",
                tone = FsTone.Jade,
                onClick = onOpenPackages,
            )
        }
    }
}

/** 慢病套餐 / 医药专区 分段入口卡（icon 随选中态切色）。 */
@Composable
fun MallEntryCard(
    title: String,
    sub: String,
    icon: ImageVector,
    selected: Boolean = false,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The selected flag switches four colors together: the card background, the border, the icon
    // tile and the icon tint.
    val c = FsTheme.colors
    // Modifier order matters here. clip comes before background and clickable, so both the fill
    // and the ripple stay inside the 14dp rounded shape. padding comes after clickable, so the
    // padded area is also part of the touch target.
    Row(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (selected) c.goldSoft.copy(alpha = 0.65f) else c.card)
            .border(
                1.dp,
                if (selected) c.gold.copy(alpha = 0.28f) else c.hairline,
                RoundedCornerShape(14.dp),
            )
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(30.dp).clip(RoundedCornerShape(10.dp))
                .background(if (selected) c.gold.copy(alpha = 0.16f) else c.brandSoft),
            contentAlignment = Alignment.Center,
        ) {
            // The icon has no content description because it is decorative; the title text carries
            // the meaning for accessibility.
            Icon(icon, null, Modifier.size(16.dp), tint = if (selected) c.goldDeep else c.brand)
        }
        // weight(1f) gives the text column the width left after the icon tile and the arrow, so a
        // long title ends in an ellipsis instead of pushing the arrow out of the row.
        Column(Modifier.weight(1f)) {
            Text(
                title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = c.ink, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            Text(
                sub, style = FsTheme.type.captionXs, color = c.inkA(0.65f),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
        // The auto-mirrored arrow flips direction in right-to-left layouts.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(16.dp), tint = c.inkA(0.45f))
    }
}

/** 慢病套餐 / 医药专区 分段入口（一排两卡，医药专区卡为选中态）。 */
@Composable
fun MallEntryRow(
    onOpenPackages: () -> Unit,
    onOpenDrugstore: () -> Unit,
) {
    // Each card gets weight(1f), so the two cards share the width equally after the sm gap.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        MallEntryCard(
            title = "慢病套餐", sub = "按病种路径 · 已发布",
            icon = Icons.Default.ShoppingBag,
            onClick = onOpenPackages,
            modifier = Modifier.weight(1f),
        )
        // selected is fixed to true for this card, while the packages card keeps the default
        // false; neither flag depends on state from the caller.
        MallEntryCard(
            title = "医药专区", sub = "处方药 / 饮片",
            icon = Icons.Default.Medication,
            selected = true,
            onClick = onOpenDrugstore,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * 套餐卡 / 方案卡的按钮（选中 brand 实底 / 未选 brandSoft 软底），高 44dp，可带小 icon。
 */
@Composable
fun MallCardButton(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    icon: ImageVector? = null,
    modifier: Modifier = Modifier,
) {
    val c = FsTheme.colors
    // 选中 = brand 实底、未选 = brandSoft 软底
    val bg = if (selected) c.brand else c.brandSoft
    // On the solid brand fill the icon and text are white; on the soft fill they use the brand
    // color.
    val fg = if (selected) Color.White else c.brand
    // Height is fixed at 44dp, and the width comes only from the caller's modifier, for example
    // weight or fillMaxWidth.
    Box(
        modifier.height(44.dp).clip(RoundedCornerShape(10.dp)).background(bg).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // When icon is null only the text is laid out, and the 4dp spacing applies only
            // between children that are present.
            if (icon != null) Icon(icon, null, Modifier.size(12.dp), tint = fg)
            Text(
                text, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = fg, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * 数量步进：两端按钮点区 44dp、内圆 26dp；数字固定宽度 28dp 居中。
 * 减号按钮常驻，[count] ≤ 1 时为禁用态。
 */
@Composable
fun QtyStepper(
    count: Int,
    onMinus: () -> Unit,
    onPlus: () -> Unit,
) {
    val c = FsTheme.colors
    // Example: count 1 gives minusEnabled false, so taps are ignored and the button is dimmed; 0
    // and negative counts are disabled the same way. There is no upper limit here, so any maximum
    // must be enforced in onPlus.
    val minusEnabled = count > 1
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // 减号：26dp 内圆，禁用态底色与 icon 降 alpha
        Box(
            Modifier.size(44.dp).clip(CircleShape)
                .clickable(enabled = minusEnabled, onClick = onMinus),
            contentAlignment = Alignment.Center,
        ) {
            // When disabled, the inner circle drops to 0.45 alpha and the icon tint drops from
            // 0.75 to 0.25, while the 44dp outer area stays in place so the layout does not shift.
            Box(
                Modifier.size(26.dp).clip(CircleShape).background(c.controlBg.copy(alpha = if (minusEnabled) 1f else 0.45f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Remove, "减少数量", modifier = Modifier.size(12.dp),
                    tint = c.inkA(if (minusEnabled) 0.75f else 0.25f),
                )
            }
        }
        // 固定宽度 + 居中防挤位
        Text(
            "$count", modifier = Modifier.width(28.dp), textAlign = TextAlign.Center,
            color = c.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
        )
        // The plus button is always clickable, whatever the count.
        Box(
            Modifier.size(44.dp).clip(CircleShape).clickable(onClick = onPlus),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                Modifier.size(26.dp).clip(CircleShape).background(c.brandSoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Default.Add, "增加数量", modifier = Modifier.size(12.dp),
                    tint = c.brand,
                )
            }
        }
    }
}

/** 购物袋角标：ShoppingCart icon + 右上 gold 圆形数量角标；count=0 隐藏角标；点整块触发 onClick。 */
@Composable
fun CartBadge(count: Int, onClick: () -> Unit) {
    val c = FsTheme.colors
    // The whole 28dp box is the tap target. The 18dp badge is drawn after the icon, aligned to
    // TopEnd, so it overlaps the cart icon.
    Box(Modifier.size(28.dp).clickable(onClick = onClick), contentAlignment = Alignment.Center) {
        Icon(Icons.Default.ShoppingCart, "购物袋", modifier = Modifier.size(20.dp), tint = c.inkA(0.65f))
        // A count of 0 or less hides the badge. Large counts such as 120 are printed in full
        // inside the 18dp circle, with no cap or abbreviation.
        if (count > 0) {
            Box(
                Modifier.align(Alignment.TopEnd).size(18.dp).clip(CircleShape)
                    .background(c.gold),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "$count", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = c.card, // gold 角标底上用 card 色字
                )
            }
        }
    }
}

/** 下单抽屉的弱化说明行：圆点 + 说明文字。 */
@Composable
fun SheetBullet(text: String, dotColor: Color, textColor: Color) {
    // Top alignment keeps the dot level with the first line when the text wraps.
    Row(Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.Top) {
        Text("·", style = FsTheme.type.captionXs, color = dotColor)
        Spacer(Modifier.width(8.dp))
        Text(text, style = FsTheme.type.captionXs, color = textColor)
    }
}

/** 商品 bullet 行：标题 + 每项一行圆点说明；items 为空时不渲染。 */
@Composable
fun ProductBullet(title: String, items: List<String>, dot: Color = FsTheme.colors.inkA(0.65f)) {
    // Returning early emits nothing, so an empty list leaves out the title and the 8dp top padding
    // as well.
    if (items.isEmpty()) return
    // The default dot color is read from FsTheme at the call, and the same color tints each item's
    // text, so one argument sets both.
    val c = FsTheme.colors
    Column(Modifier.fillMaxWidth().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = c.inkA(0.65f))
        items.forEach { s ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                Text("·", style = FsTheme.type.captionXs, color = dot)
                // weight(1f) keeps wrapped item text in its own column to the right of the dot.
                Text(s, style = FsTheme.type.captionXs, color = dot, modifier = Modifier.weight(1f))
            }
        }
    }
}
/** 数量加减钮：44dp 点区 + 可视内部 28dp。 */
@Composable
fun QtyStepButton(plus: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val c = FsTheme.colors
    // Alpha dims the whole button. The clickable is attached only when enabled, so a disabled
    // button shows no ripple and ignores taps. The semantics description is set in both states.
    Box(
        Modifier.size(44.dp).clip(RoundedCornerShape(10.dp)).alpha(if (enabled) 1f else 0.4f)
            .then(if (enabled) Modifier.clickable(onClick = onClick) else Modifier)
            .semantics { contentDescription = if (plus) "增加数量" else "减少数量" },
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier.size(28.dp).clip(RoundedCornerShape(8.dp)).border(1.dp, c.inkA(0.10f), RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // The minus sign is drawn as a 12 by 1.5dp bar rather than an icon. The plus icon also
            // carries its own description, so plus is described on both the outer box and the
            // icon.
            if (plus) Icon(Icons.Default.Add, "增加数量", modifier = Modifier.size(16.dp), tint = c.inkA(0.65f))
            else Box(Modifier.width(12.dp).height(1.5.dp).background(c.inkA(0.65f), RoundedCornerShape(1.dp)))
        }
    }
}
