/*
 * Renders two read-only connection-status widgets: a one-line stamp and a card that lists a chain
 * of steps. The stamp maps each FsAwarenessState to a label and a colour. It works out once
 * whether it can be clicked and uses that for both the click handler and the trailing arrow. The
 * chain card draws the steps in list order and passes each step's route, or the terminal route, to
 * onNavigate as a plain string. Neither widget keeps state, so both redraw entirely from the data
 * they are given.
 */
package com.vellenex.app.core.ui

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
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/**
 * 连接状态的展示文案。
 */
private fun FsAwarenessState.label(): String = when (this) {
    // The when has no else branch, so a new state value fails to compile until it gets a label
    // here.
    FsAwarenessState.Synced -> "已同步"
    FsAwarenessState.Stale -> "最后有效"
    FsAwarenessState.Unbound -> "未绑定"
    FsAwarenessState.Rd -> "研发规划"
}

/**
 * 底栏连接戳：`终端 · 状态 · 详情`。onClick 为空或状态为 Rd 时不可点。
 */
@Composable
fun FsAwarenessStamp(
    data: FsAwarenessStampData,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
) {
    val arc = 12.dp
    // Rd blocks clicks even when onClick is supplied, and this same flag decides whether the arrow
    // icon appears, so the arrow and the click handler always agree.
    val clickable = onClick != null && data.state != FsAwarenessState.Rd
    // clickable is applied before padding, so the touch area and ripple cover the padded region
    // too.
    val rowMod = modifier
        .fillMaxWidth()
        .background(FsTheme.colors.cardAlt, RoundedCornerShape(arc))
        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(arc))
        .let { if (clickable) it.clickable { onClick?.invoke() } else it }
        .padding(horizontal = 12.dp, vertical = 8.dp)

    Row(
        modifier = rowMod,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Both texts have weight 1f, so each is limited to a share of the free width. fill = false
        // lets the terminal name be narrower than its share, and long text is truncated with an
        // ellipsis.
        Text(
            text = data.terminal,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.75f),
            modifier = Modifier.weight(1f, fill = false),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = buildString {
                // For example, Synced with detail "X" becomes "已同步 · X". With a blank detail it is
                // just "已同步", with no dangling separator.
                append(data.state.label())
                if (data.detail.isNotBlank()) {
                    append(" · ")
                    append(data.detail)
                }
            },
            style = FsTheme.type.captionXs,
            color = when (data.state) {
                // Unbound and Rd share the same faded ink, so only the label tells them apart.
                FsAwarenessState.Synced -> FsTheme.colors.brand
                FsAwarenessState.Stale -> FsTheme.colors.goldDeep
                FsAwarenessState.Unbound, FsAwarenessState.Rd -> FsTheme.colors.inkA(0.42f)
            },
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // This repeats the check from the clickable flag, so an unclickable stamp shows no arrow.
        if (clickable) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = FsTheme.colors.inkA(0.25f),
                modifier = Modifier.size(14.dp),
            )
        }
    }
}

/**
 * 「从神觉到理解」连接链：逐行列出各步，带路由的步骤可点击跳转；terminalRoute 非空时
 * 标题栏显示「查看终端 ›」。hideDetail 为 true 时隐藏各步的 detail。
 */
@Composable
fun FsAwarenessChain(
    data: FsAwarenessChainData,
    hideDetail: Boolean = false,
    onNavigate: (String) -> Unit,
) {
    // A blank terminalRoute passes null as the action, so the header has no link at all.
    FsSectionCard(
        title = "从神觉到理解",
        action = if (data.terminalRoute.isNotBlank()) {
            { Text(
                "查看终端 ›",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.brand,
                modifier = Modifier.clickable { onNavigate(data.terminalRoute) },
            ) }
        } else null,
    ) {
        // An empty steps list leaves only the spacer and the note inside the card. A step without
        // a route gets neither a click handler nor an arrow.
        data.steps.forEach { step ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .let { if (step.route != null) it.clickable { onNavigate(step.route) } else it }
                    .padding(vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // 状态点：已确立用品牌色，未确立用浅灰
                Box(
                    modifier = Modifier
                        .size(10.dp)
                        .background(
                            if (step.established) FsTheme.colors.brand
                            else FsTheme.colors.inkA(0.15f),
                            CircleShape,
                        ),
                )
                // Weight 1f makes the text column fill the leftover width, which pushes any arrow
                // to the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        Text(
                            step.label,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.inkA(0.7f),
                        )
                        // An unestablished value is dimmed to match its grey status dot, and only
                        // the value is truncated, not the label.
                        Text(
                            step.value,
                            style = FsTheme.type.captionXs,
                            color = if (step.established) FsTheme.colors.inkA(0.75f) else FsTheme.colors.inkA(0.4f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    // A hidden or blank detail drops the second line, so the row is a single line
                    // tall.
                    if (!hideDetail && step.detail.isNotBlank()) {
                        Text(
                            step.detail,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.4f),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
                if (step.route != null) {
                    Icon(
                        Icons.AutoMirrored.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        tint = FsTheme.colors.inkA(0.25f),
                        modifier = Modifier.size(14.dp),
                    )
                }
            }
        }
        // The note is always drawn, even when blank, and unlike the step texts it has no line
        // limit.
        Spacer(Modifier.size(2.dp))
        // 全局连接说明
        Text(
            data.note,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.40f),
        )
    }
}
