/*
 * Renders one knowledge unit as a collapsible card, with chips, a title and a metadata line always
 * visible, plus summary bullets, a next-step block and a feedback button when expanded. The
 * composable holds no state of its own. The caller owns expanded and hasFeedback and must change
 * them in response to onToggle and onFeedback, or the card will not change. methodTone supplies
 * the colour for the method chip.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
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
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.HorizontalDivider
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
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.KnowledgeUnit

/**
 * Picks a chip tone by checking which keyword the method string contains, in the order listed, so
 * the first match wins. For example, a method containing both 安神 and 解郁 gets Jade. The 定志 branch
 * returns Neutral, which is the same as the fallback for any string with no keyword, including an
 * empty one.
 */
private fun methodTone(method: String): FsTone =
    when {
        "安神" in method -> FsTone.Jade
        "解郁" in method -> FsTone.Warn
        "开窍" in method -> FsTone.Info
        "定志" in method -> FsTone.Neutral
        "养正" in method -> FsTone.Gold
        else -> FsTone.Neutral
    }

/**
 * The card is stateless. The expanded arrow and body follow the expanded parameter, and the
 * feedback button follows hasFeedback. Each callback only reports a tap, and the caller must
 * recompose the card with new values.
 */
@Composable
fun A19KnowledgeUnitCardSection(
    unit: KnowledgeUnit,
    expanded: Boolean,
    hasFeedback: Boolean,
    onToggle: () -> Unit,
    onFeedback: () -> Unit,
    onOpenTasks: () -> Unit,
) {
    // The whole header column is clickable and calls onToggle. Taps on the chips, title, arrow or
    // label all toggle the card, because none of them has its own click handler.
    FsSectionCard {
        // 卡片头部（始终显示）
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onToggle),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            // FlowRow wraps the chips onto a new line when they are wider than the card, with 8dp
            // gaps both ways.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                FsChip(unit.category, FsTone.Jade)
                FsChip(unit.domain, FsTone.Neutral)
                // A method equal to "—" is treated as absent, so no chip is shown. The check is
                // exact equality, so any other value, even one with extra spaces, still gets a
                // chip.
                if (unit.method != "—") {
                    FsChip(unit.method, methodTone(unit.method))
                }
            }
            Text(
                unit.title,
                style = FsTheme.type.bodySm,
                fontWeight = FontWeight.SemiBold,
                color = FsTheme.colors.ink,
            )
            // Builds the metadata line with string templates. For example, readMinutes 5, reviewer
            // A and version 2 give "约 5 分钟 · 审核：A · v2".
            Text(
                "约 ${unit.readMinutes} 分钟 · 审核：${unit.reviewer} · v${unit.version}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            // The arrow and its label only reflect the expanded state. Toggling comes from the
            // clickable header column that contains them.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    null,
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.brand,
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    if (expanded) "收起" else "展开要点",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brand,
                )
            }
        }

        // 展开区域
        if (expanded) {
            // Everything from here on is composed only while expanded is true. Collapsing removes
            // it from composition rather than hiding it.
            HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)

            Text(
                "适用阶段：${unit.stage} · 内容编号 ${unit.issueCode}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                // Draws one bullet row per summary entry, in list order. An empty summary leaves
                // this column empty.
                unit.summary.forEach { s ->
                    Row(verticalAlignment = Alignment.Top) {
                        // A 4dp dot pushed down by 4dp so it lines up with the first text line of
                        // a bullet that wraps.
                        Box(
                            modifier = Modifier
                                .padding(top = 4.dp)
                                .size(4.dp)
                                .clip(CircleShape)
                                .background(FsTheme.colors.brand),
                        )
                        Spacer(Modifier.width(FsTheme.space.sm))
                        Text(s, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f))
                    }
                }
            }

            // 下一步动作块
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.brandTint)
                    .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.15f), RoundedCornerShape(FsTheme.shape.card))
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    "下一步动作：${unit.nextAction}",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brandDark,
                )
                Text(
                    "阅读后可补资料或完成理解反馈。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.brandDark.copy(alpha = 0.6f),
                )
                Spacer(Modifier.height(4.dp))
                // The button fills the block's width and calls onOpenTasks directly, separately
                // from the feedback callback.
                FsButtonGhost("去今日任务完成这一步", onOpenTasks, Modifier.fillMaxWidth())
            }

            // 反馈按钮
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.control))
                    .then(
                        if (hasFeedback) Modifier.background(FsTheme.colors.brandSoft)
                        else Modifier.background(FsTheme.colors.brand).clickable(onClick = onFeedback),
                    )
                    .padding(horizontal = 20.dp, vertical = 10.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The enclosing Box attaches clickable only when hasFeedback is false. Once the
                // caller reports feedback, this button stops calling onFeedback, and its
                // background switches to brandSoft.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        if (hasFeedback) Icons.Filled.Check else Icons.Filled.ThumbUp,
                        null,
                        modifier = Modifier.size(16.dp),
                        tint = if (hasFeedback) FsTheme.colors.brand.copy(alpha = 0.7f) else FsTheme.colors.onBrandText,
                    )
                    Spacer(Modifier.width(8.dp))
                    // The label and the icon tint switch together with hasFeedback: onBrandText on
                    // the brand fill before feedback, brand at 70% alpha after.
                    Text(
                        if (hasFeedback) "已收到反馈，感谢" else "这一步对我有用",
                        style = FsTheme.type.bodySm,
                        fontWeight = FontWeight.Medium,
                        color = if (hasFeedback) FsTheme.colors.brand.copy(alpha = 0.7f) else FsTheme.colors.onBrandText,
                    )
                }
            }
        }
    }
}
