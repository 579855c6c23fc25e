/*
 * Renders a per-subject report of evaluation dimensions, where each dimension shows its own status
 * and evidence-quality grade and nothing is merged into a single score. EvaluationScreen collects
 * journey state, the current subject id, live metrics and report tickets as Compose state. It
 * filters the evidence to that subject and passes everything to EvaluationEngine.build. The
 * resulting HardwareEvaluation drives an overview card with status and quality tallies, then one
 * DimensionCard per dimension, a notice strip and navigation buttons. The same content lambda is
 * placed in a bare column when embedded, or wrapped in an FsScaffold whose hero header holds the
 * back and AI-reading controls. The private helpers below map status and quality to chip tones and
 * draw the icon box and the toned notice strip.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectProfile
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.mock.EvalDimension
import com.vellenex.app.data.mock.EvalStatus
import com.vellenex.app.data.mock.HardwareEvaluation
import com.vellenex.app.data.support.TicketStore
import com.vellenex.app.domain.theory.EvaluationEngine
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.prescriptions.FsFoundationMetricList
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

/**
 * 评估页：七维独立报告，不合成总分，数据不足不判定。
 * 消费当前会话、时间轴与证据台账（JourneyStore）、本地指标与后端报告工单（TicketStore）。
 *
 * [embedded]：为 `true` 时只渲染内容卡，不带 `FsScaffold` 与页头。
 */
@Composable
fun EvaluationScreen(
    onBack: () -> Unit,
    onOpenAiJudgement: () -> Unit,
    onOpenReview: () -> Unit,
    onNavigate: (String) -> Unit,
    embedded: Boolean = false,
) {
    // Each of these four collectAsState reads subscribes the composable, so a new emission from
    // any source recomposes the screen and can invalidate the remembered values below.
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()
    val liveMetrics by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    val tickets by TicketStore.tickets.collectAsState()

    // 进入时刷新后端报告工单。
    val locator = LocalLocator.current
    // Keyed on subjectId, the effect restarts when the subject changes and cancels the previous
    // run; passing the effect's own scope as this ties the refresh work to the screen staying in
    // composition.
    LaunchedEffect(subjectId) { TicketStore.refresh(locator.api, subjectId, this) }

    // When profileOf finds no profile for the id, the current session profile is used instead, so
    // subject.name is always available for the engine call.
    val subject: SubjectProfile = SubjectSession.profileOf(subjectId) ?: SubjectSession.current
    // Only entries whose subjectId matches the current subject are kept, and the filtered list is
    // recomputed only when journey or subjectId changes, which keeps it stable as a key for the
    // evaluation below.
    val evidence = remember(journey, subjectId) { journey.evidence.filter { it.subjectId == subjectId } }
    // Rebuilt whenever any of the five keys changes; the engine receives only tickets.size, so
    // among ticket changes only the count reaches the build.
    val evaluation: HardwareEvaluation = remember(journey, liveMetrics, subjectId, evidence, tickets) {
        EvaluationEngine.build(subjectId, subject.name, journey, liveMetrics, evidence, tickets.size)
    }

    val dims = evaluation.dimensions
    // evalStatusMeta maps EvalStatus exhaustively with three branches, so these three status
    // counts always add up to dims.size.
    val good = dims.count { it.status == EvalStatus.Good }
    val limited = dims.count { it.status == EvalStatus.Limited }
    val insufficient = dims.count { it.status == EvalStatus.Insufficient }
    // Quality is matched as exact strings, so a dimension with any other quality value lands in
    // none of these tallies; for example, qualities 高, 高, 中, 低 plus three unmatched values give 2
    // / 1 / 1 for seven dimensions.
    val qHigh = dims.count { it.quality == "高" }
    val qMid = dims.count { it.quality == "中" }
    val qLow = dims.count { it.quality == "低" }

    // 评价内容：概览卡、各维度卡、提示条与跳转按钮。
    val content: @Composable ColumnScope.() -> Unit = {
        FsSectionCard {
            // 小节头（IconBox + headingSm + captionXs）。
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The heading column takes weight(1f), so the icon box and the trailing chip keep
                // their natural widths and the title and window caption share the rest.
                EvIconBox(Icons.Default.Build)
                Column(Modifier.weight(1f)) {
                    Text("七维评价概览", style = FsTheme.type.headingSm, color = FsTheme.colors.ink)
                    Text(evaluation.window, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
                FsStatusChip("不合成总分", FsTone.Neutral)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsStatCard("正常", "$good", tone = FsTone.Jade, modifier = Modifier.weight(1f))
                // The limited tile turns gold only when at least one dimension is limited; with
                // zero it stays neutral.
                FsStatCard("有限", "$limited", tone = if (limited > 0) FsTone.Gold else FsTone.Neutral, modifier = Modifier.weight(1f))
                // No tone is passed, so this tile uses whatever default FsStatCard declares.
                FsStatCard("数据不足", "$insufficient", modifier = Modifier.weight(1f))
            }
            Text(
                "每维独立报告，不相互抵消；证据质量 高 $qHigh / 中 $qMid / 低 $qLow。",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
        }

        dims.forEach { dim -> DimensionCard(dim) }

        EvToneNotice(
            "四维评价不合成未经验证的健康总分；资料齐全度是完整度，不是健康评分；数据不足不判定有效或无效；健康结果与商业收入分别分析，不用成交率评价专业决定。",
            tone = FsTone.Jade,
            icon = Icons.Default.CheckCircle,
        )

        FsFoundationStatusCard(
            visibleDimensions = SleepFoundationRegistry.dimensions.size,
        ) { }
        // 基线建档 + 多病种协调。
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Both buttons take equal halves of the row through weight; the baseline route is a
            // literal path, while the coordination route is built by R.planRoute.
            FsButtonGhost("基线建档", { onNavigate("app/baseline") }, Modifier.weight(1f))
            FsButtonGhost("多病种协调", { onNavigate(R.planRoute("coordination")) }, Modifier.weight(1f))
        }
        FsFoundationMetricList()

        // 底部跳转。
        FsButtonGhost("阶段复盘报告", onOpenReview, Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("查看设备趋势", { onNavigate("app/trends") }, Modifier.fillMaxWidth())
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost("按评估去行动", { onNavigate("app/tasks") }, Modifier.fillMaxWidth())
    }

    // The embedded branch omits the scaffold and hero entirely, so back and AI-reading navigation
    // are reachable only in the standalone layout.
    if (embedded) {
        // 内嵌：只渲染内容卡，不带独立页头。
        Column(Modifier.fillMaxWidth()) { content() }
    } else {
        // The content lambda becomes the scaffold body below the hero, so both layouts show
        // identical cards in the same order.
        FsScaffold(
            hero = {
                FsHeroCard(true) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // 返回控件。
                        Box(
                            Modifier.size(32.dp).clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.onBrandText.copy(alpha = 0.12f))
                                .clickable { onBack() },
                            contentAlignment = Alignment.Center,
                        ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回", modifier = Modifier.size(16.dp), tint = FsTheme.colors.onBrandText) }
                        Spacer(Modifier.width(FsTheme.space.sm))
                        // Weighted so the back control and the AI-reading pill keep their sizes
                        // while the titles fill the space between them.
                        Column(Modifier.weight(1f)) {
                            Text("观察 · 评估", color = FsTheme.colors.onBrandText.copy(alpha = 0.62f), style = FsTheme.type.captionXs)
                            Text("硬件数据评估", fontWeight = FontWeight.Bold, color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm)
                        }
                        // AI 解读入口：扁平 pill。
                        Text(
                            "AI 解读 ›",
                            color = FsTheme.colors.onBrandText, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip))
                                .background(FsTheme.colors.onBrandText.copy(alpha = 0.12f))
                                .clickable { onOpenAiJudgement() }
                                .padding(horizontal = 12.dp, vertical = 4.dp),
                        )
                    }
                    Text("七维独立报告 · 不合成总分 · 不替代诊疗结论", color = FsTheme.colors.onBrandText.copy(alpha = 0.85f), style = FsTheme.type.bodySm)
                }
            },
        ) { content() }
    }
}

@Composable
private fun DimensionCard(dim: EvalDimension) {
    // Status label and tone come from the same mapping, so a card's chip wording always matches
    // the labels of the overview tiles.
    val (statusLabel, tone) = evalStatusMeta(dim.status)
    // 卡头：维度名 + 证据质量 chip + 状态 chip。
    FsSectionCard(
        title = dim.name,
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Tone comes from qualityTone, so an unrecognized quality string still shows its
                // text verbatim but in the neutral tone.
                FsStatusChip("证据质量 ${dim.quality}", qualityTone(dim.quality))
                FsStatusChip(statusLabel, tone)
            }
        },
    ) {
        Text(dim.caliper, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        // The result text sits in a padded, rounded cardAlt box that sets it apart from the
        // caption above and the label rows below.
        Box(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.cardAlt)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        ) { Text(dim.result, style = FsTheme.type.caption.copy(lineHeight = 20.sp), color = FsTheme.colors.inkA(0.8f)) }
        // Each label occupies a fixed 96dp column, so values line up across rows; an empty rows
        // list renders nothing after the result box.
        dim.rows.forEach { row ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(row.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.width(96.dp))
                Text(row.value, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
            }
        }
    }
}

/** 状态 → 标签与 chip 语义色：正常=翠玉、有限=金、数据不足=中性。 */
private fun evalStatusMeta(s: EvalStatus): Pair<String, FsTone> = when (s) {
    // The when has no else branch, so a new EvalStatus value will not compile here until it gets a
    // label and tone.
    EvalStatus.Good -> "正常" to FsTone.Jade
    EvalStatus.Limited -> "有限" to FsTone.Gold
    EvalStatus.Insufficient -> "数据不足" to FsTone.Neutral
}

/** 证据质量 → chip 语义色：高=翠玉、中=金、其余=中性。 */
private fun qualityTone(q: String): FsTone = when (q) {
    "高" -> FsTone.Jade
    "中" -> FsTone.Gold
    else -> FsTone.Neutral
}

/** 图标容器（34dp，brandSoft 底 + brand 色图标）。 */
@Composable
private fun EvIconBox(icon: ImageVector) {
    // Fixed 34dp box with 10dp corners and a 16dp icon; the null content description marks the
    // icon as decorative for accessibility services.
    Box(
        modifier = Modifier.size(34.dp).clip(RoundedCornerShape(10.dp)).background(FsTheme.colors.brandSoft),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.brand) }
}

/** 语义色边框提示条（[tone] 语义色 + FsTheme 间距/形状）。 */
@Composable
private fun EvToneNotice(text: String, tone: FsTone, icon: ImageVector) {
    // fsToneColors yields a foreground and background pair: fg tints the icon, the text and a
    // 25%-alpha border, and bg fills the strip.
    val (fg, bg) = fsToneColors(tone)
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg).border(1.dp, fg.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = fg)
        // weight(1f) gives the text all the width left after the icon and spacing, so long notices
        // wrap within the strip instead of pushing the icon aside.
        Text(text, style = FsTheme.type.captionXs.copy(lineHeight = 20.sp), color = fg, modifier = Modifier.weight(1f))
    }
}
