/*
 * Renders a read-only card that explains the service process: a horizontally scrolling theory
 * mainline, a wrapping chain of stage chips, a start-condition notice, four review states and the
 * package approval path. The list content comes from the constants THEORY_MAINLINE_NODES,
 * PROCESS_STAGES and REVIEW_STATES and from fixed strings. The only per-call data is approvedPath,
 * whose fields are joined into one example sentence. The only click handler declared here is the
 * header link, which passes the route from R.planRoute("basis") to onNavigate. The only state this
 * file keeps is the remembered scroll position of the mainline row.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 专业流程可视：理论主线、进程阶段、启动条件、复盘四态与套餐批准路径。 */
@Composable
fun ProfessionalProcessSection(
    onNavigate: (String) -> Unit,
    approvedPath: CondApproval
) {
    // The group label is emitted as a sibling before the card rather than inside it, so the
    // caller's layout decides how the two stack.
    FsGroupLabel(title = "专业流程可视", sub = "进程阶段 · 三审记录")
    // The action slot is the one place where navigation leaves this section; the route string is
    // built by R.planRoute and passed to onNavigate unchanged.
    FsSectionCard(
        title = "专业流程可视",
        action = { SectionLink("查看全流程", onClick = { onNavigate(R.planRoute("basis")) }) }
    ) {
        // 理论主线（横向滚动）
        Text("稳态重建进程 · 理论主线全链",
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.80f))
        // Each node card has a fixed width of 96dp, so the row overflows and scrolls instead of
        // squeezing its cards; for example, 5 nodes need 5×96 + 4×8 = 512dp before padding. The
        // scroll state is remembered, so the offset survives recomposition.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = FsTheme.space.sm, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The list index drives the "阶段 n" caption, so numbering is 1-based and follows list
            // order; reordering the constant renumbers the stages.
            THEORY_MAINLINE_NODES.forEachIndexed { i, n ->
                Column(
                    modifier = Modifier
                        .width(96.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(FsTheme.colors.card)
                        .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.15f), RoundedCornerShape(12.dp))
                        .padding(FsTheme.space.sm),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Caption and description use 45% ink, and only the key is bold brand-dark, so
                    // the key stands out as the node's name.
                    Text("阶段 ${i + 1}",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    Text(n.key, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                        color = FsTheme.colors.brandDark)
                    Text(n.desc, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                        textAlign = TextAlign.Center, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }

        // 进程阶段 chip
        FlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each stage emits a chip and then, unless it is last, an arrow, so 4 stages give 3
            // arrows. Because the arrows are separate FlowRow items, a wrap can leave an arrow at
            // the end of one line.
            PROCESS_STAGES.forEachIndexed { i, st ->
                FsChip(st.label, st.tone)
                if (i < PROCESS_STAGES.size - 1) {
                    // The top padding sits inside the 12dp size, so it nudges and shrinks the
                    // drawn arrow rather than enlarging its slot. A null contentDescription leaves
                    // the icon out of accessibility output.
                    Icon(Icons.Default.KeyboardArrowRight, null,
                        Modifier.size(12.dp).padding(top = 6.dp),
                        tint = FsTheme.colors.inkA(0.25f))
                }
            }
        }

        // 启动条件
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md)
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
                .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // As with the stage arrows, the 2dp top padding lies within the 16dp bounds and lines
            // the lock up with the first text line, since the row aligns to Top.
            Icon(Icons.Default.Lock, null, Modifier.size(16.dp).padding(top = 2.dp),
                tint = FsTheme.colors.goldDeep)
            Spacer(Modifier.width(FsTheme.space.sm))
            // Only the "启动条件" prefix is bold; the rest of the rule follows in the same span
            // colour, so the annotated string needs just one styled span.
            Text(
                buildAnnotatedString {
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append("启动条件") }
                    append("：条件不足只关闭该模块的新业务，未受影响包含项按原批准条件继续；等待有去处、有责任人、有下一步，其他任务可继续。")
                },
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep
            )
        }

        // 复盘四态
        Text("阶段复盘四态",
            modifier = Modifier.padding(top = FsTheme.space.md),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.80f))
        // Each state column takes weight 1f, so the states share equally whatever width the arrows
        // leave; with 4 states and three 12dp arrows, each column gets (width − 36dp) / 4.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The arrow after a state is skipped for the last index, which mirrors the stage-chip
            // logic above.
            REVIEW_STATES.forEachIndexed { i, s ->
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.paper.copy(alpha = 0.6f))
                        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 8.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Labels are capped at two lines with an ellipsis, but descriptions are not
                    // capped, so columns can differ in height. CenterVertically then centres the
                    // shorter columns and the arrows.
                    Text(s.label,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.80f),
                        maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Text(s.desc,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f),
                        modifier = Modifier.padding(top = 2.dp))
                }
                if (i < REVIEW_STATES.size - 1) {
                    Icon(Icons.Default.KeyboardArrowRight, null,
                        Modifier.size(12.dp),
                        tint = FsTheme.colors.inkA(0.25f))
                }
            }
        }
        // This footnote applies to all four states above; it is fixed text and is not derived from
        // REVIEW_STATES.
        Text(
            "待补数据与待复核不输出有效/无效结论；确认后形成下一阶段新版本计划。",
            modifier = Modifier.padding(top = 4.dp),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f)
        )

        // 套餐批准路径
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.md)
                .clip(RoundedCornerShape(12.dp))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.5f))
                .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(12.dp))
                .padding(FsTheme.space.md),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The title's weight 1f takes the free width, which pushes the "发布记录" chip to the
            // row's end.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(Icons.Default.Verified, null, Modifier.size(16.dp),
                    tint = FsTheme.colors.brand)
                Spacer(Modifier.width(FsTheme.space.sm))
                Text("套餐批准路径",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f))
                // This chip is always active with the Jade tone; it does not read approvedPath.
                FsChip("发布记录", tone = FsTone.Jade, active = true)
            }
            // The three steps sit in a plain Row with no scroll or wrap, so their order is fixed
            // left to right and all share one line.
            Row(
                modifier = Modifier.padding(top = FsTheme.space.sm),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                ApprovalChip("三审：医学/服务/内容负责人")
                Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(12.dp),
                    tint = FsTheme.colors.inkA(0.25f))
                ApprovalChip("双人复核（作者 ≠ 批准人）")
                Icon(Icons.Default.KeyboardArrowRight, null, Modifier.size(12.dp),
                    tint = FsTheme.colors.inkA(0.25f))
                ApprovalChip("基础/标准/全程组合发布记录")
            }
            // Fields are appended in a fixed order with fixed punctuation: 示例：condition
            // version（statusLabel）——medicalReview；serviceReview；contentReview。, followed by the
            // pricing notice. A version value of v2 would appear as "… v2（…）".
            Text(
                buildString {
                    append("示例：")
                    append(approvedPath.condition); append(" ")
                    append(approvedPath.version); append("（")
                    append(approvedPath.statusLabel); append("）")
                    append("——"); append(approvedPath.medicalReview)
                    append("；"); append(approvedPath.serviceReview)
                    append("；"); append(approvedPath.contentReview)
                    append("。当前对外套餐基础组合 / 标准组合按必需包含项合计呈现（价格为示例，以确认时为准）；未定义售后政策的包含项不得销售。")
                },
                modifier = Modifier.padding(top = FsTheme.space.sm),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f)
            )
        }
    }
}

/** 带右箭头的文字链接。 */
@Composable
fun SectionLink(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The clickable is chained onto the caller's modifier, so the text and the arrow form one
    // touch target, and any modifiers the caller passes wrap outside it.
    Row(
        modifier = modifier.clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(text,
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.brand)
        // The arrow uses brand colour at 40% alpha, so it reads as secondary to the full-brand
        // text.
        Icon(Icons.Default.KeyboardArrowRight, null,
            Modifier.size(12.dp),
            tint = FsTheme.colors.brand.copy(alpha = 0.40f))
    }
}

/**
 * Draws one bordered, card-coloured label in the chip shape; it is private and used only for the
 * three approval steps, with text at 65% ink.
 */
@Composable
private fun ApprovalChip(s: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.15f),
                    RoundedCornerShape(FsTheme.shape.chip))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(s, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
    }
}
