/*
 * Compose pieces for the goal screen: a selectable pill, a chevron link, entry cards, goal cards
 * and a banner showing the sleep foundation state. None of them hold remembered state. Selection
 * and taps come in as parameters and leave through callbacks, so the caller decides which item is
 * selected and where navigation goes. FoundationGoalHint and GoalCard use the same chip rule: a
 * goal on the foundation path gets the fixed sleep-foundation chip, and any other goal gets
 * whatever gateChipOf returns, or no chip when that is null. The banner reads its status and label
 * from SleepFoundationRegistry rather than from its parameters.
 */
package com.vellenex.app.ui.goal

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.domain.theory.SleepFoundationRegistry.FoundationStatus

/**
 * Modifier order matters here. Clip comes first, so the background, border and press ripple all
 * follow the circle, and padding comes last, so it sits inside the tappable area. When selected,
 * the border keeps its 1 dp width but gets alpha 0, so it is invisible. Only vertical padding is
 * set, so the width comes from the caller's modifier or from the text.
 */
@Composable
private fun SubjectPill(
    text: String,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // selected: white pill, brand-dark semibold text; idle: translucent white with a thin border
    Box(
        modifier = modifier
            .clip(CircleShape)
            .background(if (selected) Color.White else Color.White.copy(alpha = 0.12f))
            .border(1.dp, Color.White.copy(alpha = if (selected) 0f else 0.25f), CircleShape)
            .clickable(onClick = onClick)
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Colour and weight follow the same selected flag as the background, which keeps the dark
        // label readable on the white fill. Long text is cut to one line with an ellipsis rather
        // than wrapping.
        Text(
            text = text,
            color = if (selected) FsTheme.colors.brandDark else Color.White.copy(alpha = 0.85f),
            style = FsTheme.type.captionXs.copy(fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal),
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Clipping to the chip shape before clickable keeps the ripple inside the rounded corners. The row
 * has no padding, so the touch target is only as large as the caption and the 12 dp icon.
 */
@Composable
fun LinkRow(text: String, onClick: () -> Unit) {
    // brand-colored caption followed by a small chevron
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Text(text = text, color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
        // The chevron is decorative: with a null contentDescription, accessibility services read
        // only the caption.
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(12.dp),
            tint = FsTheme.colors.brand,
        )
    }
}

/* ---------- entry card ---------- */

@Composable
fun EntryCard(e: Entry, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // 有 to 才可点
    val base = modifier
        .clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.card)
        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
    // When e.to is null, no clickable is attached, so there is no ripple and onClick is never
    // called even though one was passed. Padding is applied after this, so the 12 dp inset is part
    // of the pressable surface.
    val clickable = if (e.to != null) base.clickable(onClick = onClick) else base
    Column(modifier = clickable.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // icon tile + tag chip
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandSoft),
                contentAlignment = Alignment.Center,
            ) {
                Icon(e.icon, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand)
            }
            // The weighted Spacer takes all leftover width, which pushes the tag chip to the
            // trailing edge.
            Spacer(Modifier.weight(1f))
            // key 为 new 用 jade，其余用 neutral
            FsStatusChip(
                e.tag,
                if (e.key == "new") FsTone.Jade else FsTone.Neutral,
            )
        }
        Text(
            text = e.title,
            color = FsTheme.colors.ink,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
        // Neither text sets maxLines, so a long title or description wraps and makes the card
        // taller.
        Text(
            text = e.desc,
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/* ---------- foundation banner ---------- */

@Composable
fun FoundationGoalHint(goal: Goal, onNavigate: (String) -> Unit) {
    // Because status comes from the registry rather than a parameter, every banner shows the same
    // foundation state whichever goal is passed.
    val status = SleepFoundationRegistry.status
    // status -> banner bg / accent (border uses the accent at 30% alpha)
    val (bg, accent) = when (status) {
        FoundationStatus.Red -> Pair(FsTheme.colors.riskSoft.copy(alpha = 0.6f), FsTheme.colors.risk)
        FoundationStatus.Yellow -> Pair(FsTheme.colors.goldSoft.copy(alpha = 0.7f), FsTheme.colors.gold)
        FoundationStatus.Green -> Pair(FsTheme.colors.brandSoft.copy(alpha = 0.6f), FsTheme.colors.brand)
        // The border below replaces the accent's alpha with 0.3 instead of multiplying it. For
        // example, Unknown's accent is ink at 0.2, but its border is drawn at 0.3, the same as the
        // other states.
        FoundationStatus.Unknown -> Pair(FsTheme.colors.controlBg, FsTheme.colors.inkA(0.2f))
    }

    // 对该方向的作用：foundationByPathway 命中才给具体，否则给泛化提示
    val dependency = goal.conditionId?.let { SleepFoundationRegistry.foundationByPathway(it) }
    // A goal with no conditionId, or one the registry returns null for, gets the generic line.
    // Otherwise the line joins the dependency's level label and its gate note.
    val impactText = if (dependency != null) {
        "该方向对基础 · ${dependency.level.label}：${dependency.gateNote}"
    } else {
        "该方向未单独配置基础依赖，按分类默认规则，待专业确认。"
    }

    // The banner itself is not clickable; only the two buttons inside it react to taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg)
            .border(1.dp, accent.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // 标题行：睡眠基础方向显示“睡眠基础”标签，其余显示禁用徽标
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // foundationPath takes precedence, so a foundation goal never shows gateChipOf's
            // result.
            if (goal.foundationPath) {
                FsStatusChip("睡眠基础", FsTone.Jade)
            } else {
                // When gateChipOf returns null, only the status text remains in this row.
                gateChipOf(goal)?.let { (label, tone) -> FsStatusChip(label, tone) }
            }
            Text(
                text = "基础启动条件 · " + SleepFoundationRegistry.statusLabel,
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // 禁用原因摘要；睡眠基础方向用专用文案
        Text(
            text = if (goal.foundationPath) {
                "选择睡眠目标即进入睡眠基础的管理方向：先完成基础最小集与 2 周任务，睡眠任务与基础共享执行记录，不重复打卡。"
            } else {
                // foundationGateText is called without the goal, so this summary is not specific
                // to the goal shown.
                foundationGateText()
            },
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // 对该方向的作用
        Text(
            text = impactText,
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        )
        // 入口跳转：多病种协调 / 慢病目录
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons have weight 1f, so they split the row width equally. Each only hands a
            // route string to onNavigate; the banner performs no navigation itself.
            FsButtonGhost(
                "多病种协调",
                { onNavigate(R.planRoute("coordination")) },
                modifier = Modifier.weight(1f),
            )
            // This route is a literal string, while the first button gets its string from a call.
            FsButtonGhost(
                "慢病目录",
                { onNavigate("app/conditions") },
                modifier = Modifier.weight(1f),
            )
        }
        // footer
        Text(
            text = "只读本机样本 \u00B7 不替代诊断",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/* ---------- goal card ---------- */

@Composable
fun GoalCard(
    goal: Goal,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // 选中时加粗品牌色描边；未就绪时图标区降低不透明度
    val dim = if (goal.ready) 1f else 0.55f
    // Border width and colour both depend on selected: 2 dp brand at 0.4 alpha when selected, 1 dp
    // hairline otherwise. Clip comes first, so the border and ripple follow the card corners.
    val base = modifier
        .clip(RoundedCornerShape(FsTheme.shape.card))
        .background(FsTheme.colors.card)
        .border(
            width = if (selected) 2.dp else 1.dp,
            color = if (selected) FsTheme.colors.brand.copy(alpha = 0.4f) else FsTheme.colors.hairline,
            shape = RoundedCornerShape(FsTheme.shape.card),
        )
    // Unlike EntryCard, this card is always clickable, even when goal.ready is false. Padding
    // after clickable keeps the 16 dp inset tappable.
    Column(
        modifier = base
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // icon tile + status chip
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            // Selection overrides dim: a selected tile is solid brand with a white icon even when
            // the goal isn't ready. When unselected, dim replaces the alpha of both the brandSoft
            // background and the brand tint. For example, a not-ready goal draws both at 0.55 and
            // a ready goal at 1.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(if (selected) FsTheme.colors.brand else FsTheme.colors.brandSoft.copy(alpha = dim)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    goal.icon,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (selected) Color.White else FsTheme.colors.brand.copy(alpha = dim),
                )
            }
            Spacer(Modifier.weight(1f))
            // The chips stack right-aligned: first the foundation or gate chip, then the readiness
            // chip.
            Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // 睡眠基础方向显示“睡眠基础”标签，其余显示禁用徽标
                if (goal.foundationPath) {
                    FsStatusChip("睡眠基础", FsTone.Jade)
                } else {
                    gateChipOf(goal)?.let { (label, tone) -> FsStatusChip(label, tone) }
                }
                // ready：选中=「已选择」，否则「可进入」；未就绪显示 note（或空）
                if (goal.ready) {
                    FsStatusChip(if (selected) "已选择" else "可进入", FsTone.Jade)
                } else {
                    // A not-ready goal with a null note still renders a Neutral chip, with empty
                    // text.
                    FsStatusChip(goal.note ?: "", FsTone.Neutral)
                }
            }
        }
        // Not-ready titles use ink at 0.65 with Medium weight; ready titles use full ink with
        // SemiBold.
        Text(
            text = goal.title,
            color = if (goal.ready) FsTheme.colors.ink else FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.bodySm.copy(fontWeight = if (goal.ready) FontWeight.SemiBold else FontWeight.Medium),
        )
    }
}
