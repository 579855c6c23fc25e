/*
 * Builds the "next" entry card, a footer of notice boxes and a few small label lambdas for the
 * plan explanation page. None of this code holds state. Every tap is passed to a callback from the
 * caller, so the caller decides where each entry leads. NextEntriesSection shows five list rows in
 * a fixed order and then a row of two equal buttons. FooterNotesSection stacks three rounded boxes
 * in brand-tint, card and gold colours, with a tappable card at the end. BulletLine gives every
 * footer note the same bullet prefix, line height and ink alpha.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard

/**
 * Typed as a ColumnScope extension lambda so it can be passed straight into a Column's content
 * slot. The Text inside takes weight(1f), which pushes the trailing arrow icon to the far right of
 * the row whatever the width of the caption.
 */
internal val entriesSectionRowContent: @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand
        )
        Text(
            "五法任务在全流程中的位置：稳态重建全流程",
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand
        )
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand
        )
    }
}

/**
 * The count in this caption is a literal. It does not follow the number of rows that
 * NextEntriesSection actually draws.
 */
internal val entriesCountLabel: @Composable () -> Unit = {
    Text(
        "5 个入口",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}

/**
 * 接下来区：阶段复盘 → 改善跟踪 → 多病种协调 → 推荐 → 稳态重建流程，辅助动作。
 */
@Composable
internal fun NextEntriesSection(
    onOpenReview: () -> Unit,
    onOpenReverseTracking: () -> Unit,
    onOpenCoordination: () -> Unit,
    onOpenRecommendation: () -> Unit,
    onOpenJourney: () -> Unit,
    onOpenGoal: () -> Unit,
    onOpenOnboarding: () -> Unit
) {
    // The trailing caption is a literal as well. Adding or removing a list row below leaves it
    // unchanged.
    FsSectionCard(
        title = "接下来",
        trailing = {
            Text(
                "五个入口",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f)
            )
        }
    ) {
        // Each row receives the caller's callback unchanged, so this composable never picks a
        // destination. The rows appear top to bottom in the order written here.
        FsListRow(
            title = "阶段复盘",
            subtitle = "阶段报告与下一阶段方向",
            showChevron = true,
            onClick = onOpenReview
        )
        FsListRow(
            title = "慢病改善跟踪",
            subtitle = "改善指标、目标区间与认定标准",
            showChevron = true,
            onClick = onOpenReverseTracking
        )
        FsListRow(
            title = "多病种协调",
            subtitle = "共用证据去重与冲突检查",
            showChevron = true,
            onClick = onOpenCoordination
        )
        FsListRow(
            title = "智能推荐",
            subtitle = "按解读与待补项匹配套餐 / 单品 / 服务",
            showChevron = true,
            onClick = onOpenRecommendation
        )
        FsListRow(
            title = "稳态重建全流程",
            subtitle = "处方如何生成 · 进程阶段与四步循环",
            showChevron = true,
            onClick = onOpenJourney
        )
        // Each button gets weight(1f), so the two share the row width equally, with a gap of
        // FsTheme.space.sm between them.
        Row(
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            modifier = Modifier.fillMaxWidth()
        ) {
            FsButtonGhost("编辑目标", onClick = onOpenGoal, modifier = Modifier.weight(1f))
            FsButtonGhost("补充资料", onClick = onOpenOnboarding, modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Wraps FsListRow so that a caller can use one (String) -> Unit handler for many rows. The click
 * lambda captures `value` and passes it back when the row is tapped.
 */
@Composable
private fun PlanCapabilityRow(
    title: String,
    subtitle: String,
    value: String,
    onSelect: (String) -> Unit
) {
    FsListRow(
        title = title,
        subtitle = subtitle,
        showChevron = true,
        onClick = { onSelect(value) }
    )
}

/** 待补项不是销售需求、任务边界说明和回查、边界说明文案。 */
@Composable
internal fun FooterNotesSection(
    onOpenJourney: () -> Unit
) {
    // Modifier order matters here. clip comes before background so the fill takes the rounded card
    // shape. The border is drawn with the same shape so it follows the clipped corners. padding
    // comes last so the text sits inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brandSoft, RoundedCornerShape(FsTheme.shape.card))
            .padding(12.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            BulletLine("任务会标注「还需要补什么」（证据 / 行为 / 环境 / 服务 / 用品）——先判断缺什么，再生成任务。")
            BulletLine("待补项不是销售需求：待补用品须先核查无购买替代、已有用品、专业适用性与预算，不引导加购。")
        }
    }
    // This box uses the same clip, background, border and padding order as the one above, with the
    // neutral card fill and a hairline border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(12.dp)
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            BulletLine("任务由理论模型经对应规则生成，无已批准对应时不生成三层评分。")
            BulletLine("多标签动作只计一次执行，跨设备/重试不会产生重复记录。")
            BulletLine("每项任务可回查依据与责任人；设备趋势不能自动证明你完成了任务。")
        }
    }
    // The gold box uses 16.dp padding instead of 12.dp. It holds an icon and a text rather than
    // bullets, and the Row is top-aligned so the check icon stays level with the first line of the
    // wrapped text.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft)
            .border(
                1.dp,
                FsTheme.colors.gold.copy(alpha = 0.25f),
                RoundedCornerShape(FsTheme.shape.card)
            )
            .padding(16.dp)
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
            Icon(
                Icons.Default.Check,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.goldDeep
            )
            Text(
                "医生签发的医疗指示以独立医疗任务引用；五法任务不创建或更改" +
                    "任何药物、药味、剂量。医疗分支由合作医疗机构与药房按合法主体流程独立进行。",
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                color = FsTheme.colors.inkA(0.8f)
            )
        }
    }
    // Passing onClick makes the whole closing card tappable. It calls the same onOpenJourney
    // callback that the caller supplied for this section.
    FsSectionCard(onClick = onOpenJourney) {
        Text("了解稳态重建")
    }
}

/**
 * Prefixes "· " to the text and uses a 20.sp line height, which matches the gold box's text style,
 * so wrapped bullet text keeps even spacing.
 */
@Composable
private fun BulletLine(text: String) {
    Text(
        text = "· $text",
        style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
        color = FsTheme.colors.inkA(0.65f)
    )
}
