/*
 * Composables for an explanatory layers section. There is a two-column card contrasting bottom-up
 * observation with top-down action, a foundation-layer card with two navigation buttons, and a
 * tappable link card. Small private helpers draw the arrow and person icons. No state is held
 * here: colours, shapes and type come from FsTheme, and navigation happens only through the
 * lambdas callers pass in.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard

/**
 * Draws a tinted, bordered card holding two equal halves separated by a thin vertical divider.
 */
@Composable
private fun BidirectionalCard() {
    val shape = RoundedCornerShape(FsTheme.shape.card)
    Box(
        Modifier.fillMaxWidth().clip(shape).background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brandSoft, shape).padding(12.dp),
    ) {
        // IntrinsicSize.Min sets the row height to the taller half's content, so the divider's
        // fillMaxHeight stretches to that height and no further.
        Row(Modifier.height(IntrinsicSize.Min), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Both halves take weight 1f, so they share the width left after the 1dp divider and
            // two 12dp gaps equally.
            BidirectionalHalf(up = true, title = "自下而上观察", desc = "局部观察变化 → 更新问题 → 关联层检查 → 整体层判断", modifier = Modifier.weight(1f))
            Box(Modifier.width(1.dp).fillMaxHeight().background(FsTheme.colors.brand.copy(alpha = 0.15f)))
            BidirectionalHalf(up = false, title = "自上而下行动", desc = "整体目标与负担限制 → 关联层合并冲突 → 局部执行动作", modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Shows a 16dp brand-tinted arrow beside a bold title and a wrapped description, pointing up for
 * up = true and down otherwise.
 */
@Composable
private fun BidirectionalHalf(up: Boolean, title: String, desc: String, modifier: Modifier = Modifier) {
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        if (up) IconRotatedUp(16.dp, FsTheme.colors.brand) else Icon(Icons.Default.KeyboardArrowDown,
            null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
        // The column's width comes from the Row's weighted modifier, so a long description wraps
        // inside its half.
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(title, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brandDark)
            Text(desc, style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), color = FsTheme.colors.inkA(0.65f))
        }
    }
}

/**
 * The body text defines the foundation layer as a precondition for the three layers rather than a
 * fourth layer. The two buttons run only the callbacks the caller provides.
 */
@Composable
fun FoundationLayerCard(onOpenCoordination: () -> Unit, onOpenConditions: () -> Unit) {
    FsSectionCard(title = "基础层 · 节律/恢复", icon = { IconUser(16.dp, FsTheme.colors.brand) }) {
        Text("基础不是第四层，而是三层共同的观察与行动前置层。基础健康未稳定时，疾病层只做监测 / 低剂量支持，不启动疾病处方加量；三层结论与假设仍按各自证据独立成立，不因基础状态改写。",
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp), color = FsTheme.colors.inkA(0.65f))
        Text("基础条件只决定处方启动顺序与安全边界，不合成健康总分，也不表示睡眠是疾病病因。",
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), color = FsTheme.colors.inkA(0.45f))
        // Both buttons take weight 1f and so get equal width whatever their label length.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            FsButtonGhost(label = "多病种协调", onClick = onOpenCoordination, modifier = Modifier.weight(1f))
            FsButtonGhost(label = "慢病路径", onClick = onOpenConditions, modifier = Modifier.weight(1f))
        }
        // The footer says the data is read-only local samples and does not replace a diagnosis.
        Text("只读本机样本 · 不替代诊断", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}

/**
 * The ColumnScope receiver means this can only be called inside a Column. The whole card is the
 * click target through FsSectionCard's onClick.
 */
@Composable
fun ColumnScope.LinkCard(text: String, onClick: () -> Unit) {
    FsSectionCard(onClick = onClick) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
            // weight(1f) lets the text take the spare width and wrap, which keeps the trailing
            // arrow pinned to the end edge.
            Text(text, style = FsTheme.type.captionXs, color = FsTheme.colors.brand, modifier = Modifier.weight(1f))
            Icon(Icons.Default.KeyboardArrowRight, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
        }
    }
}

/**
 * Rotating the down arrow by 180 degrees makes it point up. The null content description leaves
 * the icon out of accessibility announcements.
 */
@Composable
private fun IconRotatedUp(size: Dp, tint: Color) {
    Icon(Icons.Default.KeyboardArrowDown, null, modifier = Modifier.size(size).rotate(180f), tint = tint)
}

/**
 * Serves as the foundation card's header icon.
 */
@Composable
private fun IconUser(size: Dp, tint: Color) {
    Icon(Icons.Default.Person, null, modifier = Modifier.size(size), tint = tint)
}
