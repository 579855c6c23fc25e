/*
 * Renders the closing cards of the journey screen as stateless Compose functions that share one
 * card look: a rounded clip, a filled background, a 1.dp border and inner padding. The review,
 * stale and concept sections never navigate themselves; they hand a route string to the caller's
 * onOpen. The stale card builds its text from a PlanChange's version, items and reason. The
 * concept grid lays out CONCEPT_ENTRIES three to a row.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.PlanChange

@Composable
fun JourneyReviewSection(onOpen: (String) -> Unit) {
    // 卡片底 + 细边框；复盘说明，循环部分以品牌色强调。
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CharBox("复", FsTheme.colors.brandSoft, FsTheme.colors.brand, 28.dp)
        Spacer(Modifier.width(8.dp))
        // The weight(1f) modifier lets this text take all width left after the badge and the link,
        // so a long paragraph wraps instead of pushing the link off the row.
        Text(
            buildAnnotatedString {
                append("复盘引用基线记录、当前窗口、计划全部版本与可能影响结果的其他因素，设备汇总与主观感受并列展示；结果确认后进入下一阶段，")
                // This SpanStyle sets only color and weight, so the highlighted clause keeps the
                // captionXs style while the rest of the paragraph uses the Text's inkA(0.65f)
                // color.
                withStyle(SpanStyle(color = FsTheme.colors.brand, fontWeight = FontWeight.Medium)) {
                    append("循环回到观察，循环推进稳态重建")
                }
                append("。")
            },
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Spacer(Modifier.width(FsTheme.space.sm))
        // The link sends "app/review" through onOpen, the same route the stale card's button uses.
        SectionLink("复盘报告", "app/review", onOpen)
    }
}

@Composable
fun JourneyStaleSection(change: PlanChange, onOpen: (String) -> Unit) {
    // 金色底 + 25% 金色边框；计划调整待重审时的提示卡。
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft)
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            FsChip(label = "重审中", tone = FsTone.Gold)
            Spacer(Modifier.width(FsTheme.space.sm))
            // The version is placed after "v" exactly as stored, so version 3 shows as "v3".
            Text(
                "阶段结论待重审（计划版本 v${change.version}）",
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.Bold),
                color = FsTheme.colors.inkA(0.8f),
            )
        }
        Text(
            "该版本调整待专业审核：审核通过并接受前，本版结论不用于推进阶段；仅受影响内容标为「重审中」，未受影响内容继续按原批准条件运行，不整份计划静默改写。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
            modifier = Modifier.padding(top = 4.dp),
        )
        // An empty items list drops this line entirely rather than showing a bare label. Otherwise
        // entries are joined with a full-width semicolon, so ["A", "B"] shows as "重审对象：A；B".
        if (change.items.isNotEmpty()) {
            Text(
                "重审对象：${change.items.joinToString("；")}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 4.dp),
            )
        }
        // Because isNotBlank is used, a reason made only of whitespace is hidden too. A PlanChange
        // with no items and a blank reason shows only the header, the notice and the button.
        if (change.reason.isNotBlank()) {
            Text(
                "调整原因：${change.reason}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.padding(top = 2.dp),
            )
        }
        Row(modifier = Modifier.padding(top = FsTheme.space.sm), verticalAlignment = Alignment.CenterVertically) {
            // The ghost button always opens "app/review", whatever the change's version or items.
            FsButtonGhost("查看最新", { onOpen("app/review") })
        }
    }
}

@Composable
fun JourneyTheorySection() {
    // 金色底 + 25% 金色边框；项目框架说明与免责声明。
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft)
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
        verticalAlignment = Alignment.Top,
    ) {
        // A null contentDescription makes accessibility services skip the icon, so the disclaimer
        // text alone carries the message. The row's top alignment keeps the icon beside the first
        // line when the text wraps.
        Icon(imageVector = Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.goldDeep)
        Spacer(Modifier.width(FsTheme.space.sm))
        Text(
            "「神论三层」「四位一体」「五法协同」「稳态重建」为项目的框架与目标：三层在公开层用于解释，在个人层组织目标与观察，在服务层协调动作，在医疗层提供专业可审阅资料。本页为示意内容，不构成医学诊断或疗效承诺。",
            style = FsTheme.type.caption,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
}

@Composable
fun JourneyConceptSection(onOpen: (String) -> Unit) {
    // 三列网格；每格点击跳转到对应概念页。
    FsSectionCard("按概念直达") {
        // The chunked(3) call splits the entries into rows, so 7 entries give rows of 3, 3 and 1.
        // An empty list renders the card title with no rows.
        CONCEPT_ENTRIES.chunked(3).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                // The modifier order matters here. Clip runs before clickable, so the press ripple
                // follows the rounded corners. Clickable runs before padding, so the whole cell,
                // padding included, responds to taps.
                row.forEach { entry ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(FsTheme.shape.card))
                            .background(FsTheme.colors.card)
                            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                            .clickable { onOpen(entry.route) }
                            .padding(vertical = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The concept badge uses 34.dp, larger than the 28.dp badge in the review
                        // card. Both use the brand soft/strong color pair.
                        CharBox(entry.char, FsTheme.colors.brandSoft, FsTheme.colors.brand, size = 34.dp)
                        Text(entry.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.8f), modifier = Modifier.padding(top = 4.dp))
                    }
                }
                // 不足 3 列补占位，保持格等宽。
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
