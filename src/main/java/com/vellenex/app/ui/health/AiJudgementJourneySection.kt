/*
 * Renders a health screen section as an extension on ColumnScope, so its cards, notice and buttons
 * stack directly in the caller's column. The section shows judgement items from an AiJudgementRun
 * grouped by layer, the run's input evidence, run metadata, a foundation status card, a warning
 * notice, two navigation buttons and an evidence-reference bottom sheet. Small private functions
 * map enum values to label and tone pairs for the chips. The only local state is selectedRef.
 * Tapping any evidence or counter-evidence chip in a JudgementItemCard sets it, which opens the
 * sheet, and closing the sheet resets it to null. Navigation is left to the three lambdas passed
 * in.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.AiJudgementRun
import com.vellenex.app.data.mock.InputKind
import com.vellenex.app.data.mock.JudgementConfidence
import com.vellenex.app.data.mock.JudgementItem
import com.vellenex.app.data.mock.JudgementLayer
import com.vellenex.app.data.mock.RunStatus
import com.vellenex.app.ui.prescriptions.FsFoundationStatusCard

/**
 * Gates the rule-count row in the run card. It is fixed to Live here, so that row is shown on
 * every run.
 */
private val RUN_SOURCE = FsDataSource.Live

/**
 * Each when here is an exhaustive expression over an enum, so adding an enum constant fails to
 * compile until a branch is added.
 */
private fun confidenceMeta(c: JudgementConfidence): Pair<String, FsTone> = when (c) {
    JudgementConfidence.Reviewed -> "已复核" to FsTone.Jade
    JudgementConfidence.Proposed -> "待验证" to FsTone.Gold
    JudgementConfidence.Rejected -> "已否定" to FsTone.Risk
}

/**
 * Exam and Behavior share the Gold tone, so their chips differ only by label.
 */
private fun inputKindMeta(k: InputKind): Pair<String, FsTone> = when (k) {
    InputKind.Device -> "设备" to FsTone.Jade
    InputKind.SelfReport -> "自报" to FsTone.Info
    InputKind.Exam -> "检查" to FsTone.Gold
    InputKind.Behavior -> "行为" to FsTone.Gold
}

/**
 * Kept in step with runStatusTone by hand: both must cover the same four statuses.
 */
private fun runStatusText(s: RunStatus): String = when (s) {
    RunStatus.Reviewed -> "已复核"
    RunStatus.Rejected -> "已否定"
    RunStatus.PendingReview -> "待专业复核"
    RunStatus.Draft -> "规则草稿（未复核）"
}

private fun runStatusTone(s: RunStatus): FsTone = when (s) {
    RunStatus.Reviewed -> FsTone.Jade
    RunStatus.Rejected -> FsTone.Risk
    RunStatus.PendingReview -> FsTone.Gold
    RunStatus.Draft -> FsTone.Neutral
}

@Composable
fun ColumnScope.AiJudgementJourneySection(
    run: AiJudgementRun,
    onOpenEvaluation: () -> Unit,
    onOpenClinical: () -> Unit,
    onShowRules: () -> Unit,
) {
    // Holds the ref string of the last tapped chip, and null means the sheet is closed. remember
    // keeps it across recompositions but not across configuration changes.
    var selectedRef by remember { mutableStateOf<String?>(null) }

    /* 解读候选：藏 → 轴 → 总层展示 */
    FsSectionCard(
        title = "解读候选",
        right = { AiSectionExtra("藏 · 轴 · 总") },
    ) {
        Text(
            text = "按 藏 → 轴 → 总 分层展示，未复核项不作判定。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // The fixed list sets the display order Zang, Zhou, Zong whatever the order of run.items.
        // Items whose layer is not in this list are never rendered.
        for (layer in listOf(JudgementLayer.Zang, JudgementLayer.Zhou, JudgementLayer.Zong)) {
            // filter keeps the run's own order within a layer. Each layer pass scans the whole
            // item list.
            val layerItems = run.items.filter { it.layer == layer }
            // An empty layer is skipped along with its header. If every layer is empty, the card
            // shows only the caption.
            if (layerItems.isEmpty()) continue
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(RoundedCornerShape(100.dp))
                            .background(FsTheme.colors.brand.copy(alpha = 0.3f)),
                    )
                    Text(
                        text = layer.label,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        color = FsTheme.colors.inkA(0.65f),
                    )
                }
                for (item in layerItems) {
                    // Setting selectedRef triggers recomposition, which opens the bottom sheet
                    // below with this ref.
                    JudgementItemCard(item = item, onEvidenceClick = { ref -> selectedRef = ref })
                }
            }
        }
    }

    /* 输入证据（可追溯） */
    FsSectionCard(
        title = "输入证据（可追溯）",
        right = { AiSectionExtra("${run.inputs.size} 项") },
    ) {
        // No else is needed: the loop below draws nothing for an empty list, so only this message
        // appears.
        if (run.inputs.isEmpty()) {
            Text(
                text = "尚无可用输入：暂无数据设备记录，也未补录证据。证据不足时不生成解读结论。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }
        for (input in run.inputs) {
            // For example, InputKind.Device yields the label "设备" with the Jade tone, shown as a
            // selected chip beside the monospace ref.
            val kindChip = inputKindMeta(input.kind)
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    FsChip(text = kindChip.first, tone = kindChip.second, selected = true)
                    Text(
                        text = input.ref,
                        style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace),
                        color = FsTheme.colors.inkA(0.65f),
                    )
                }
                Text(
                    text = input.note,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
        }
    }

    /* 最近一次模型运行 */
    FsSectionCard(
        title = "最近一次模型运行",
        right = {
            FsStatusChip(
                text = runStatusText(run.status),
                tone = runStatusTone(run.status),
            )
        },
    ) {
        // Only the first row gets a leading icon.
        AiKvRow("算法资产", "${run.algorithmName} · ${run.algorithmId}", leadingIcon = Icons.Default.Build)
        AiKvRow("理论模型版本", run.modelVersion)
        AiKvRow("对应规则版本", run.mappingRuleVersion)
        AiKvRow("来源", "${run.channel.label} · ${run.runAt}")
        // Shows the run-level needProfessional value as given. It is not counted from the items'
        // own needProfessional flags.
        AiKvRow("需专业确认", "${run.needProfessional} 项", labelTint = FsTheme.colors.goldDeep)
        if (RUN_SOURCE == FsDataSource.Live) {
            // Counts items by id prefix. For example, ids "rule-1", "rule-7" and "m-3" give 2.
            val ruleCount = run.items.count { it.id.startsWith("rule-") }
            AiKvRow("规则结论", "$ruleCount 项 · ${run.mappingRuleVersion}；未复核项不作判定")
        }
    }

    /* 基础状态卡 */
    FsFoundationStatusCard(
        footer = {
            Text(
                text = "基础只作理解与行动前置：不改变本页解读算法与候选列表，不生成疾病处方加量建议。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Text(
                text = "只读本机样本 · 不替代诊断",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Text(
                text = "规则 / 说明 ›",
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.brand,
                modifier = Modifier
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .clickable(onClick = onShowRules)
                    .padding(vertical = 2.dp),
            )
        },
    )

    AiToneNotice(
        text = "四种结果分开保存：①关注目标（用户自选）②自报既往诊断（未确认）③筛查·观察提示（设备推算，非确诊）④专业确认诊断（机构医师签署）。模型报告是待确认输出，AI 不确诊、不自行停药或改处方。",
        tone = FsTone.Gold,
        icon = Icons.Default.Warning,
    )

    FsButtonGhost(
        label = "查看硬件数据七维评估",
        onClick = onOpenEvaluation,
        modifier = Modifier.fillMaxWidth(),
    )
    FsButtonGhost(
        label = "评估与诊断记录（医疗分支）",
        onClick = onOpenClinical,
        modifier = Modifier.fillMaxWidth(),
    )

    /* 证据引用 bottom sheet */
    val selectedRefValue = selectedRef
    // The local copy reads the state once, so the open flag and the lookup inside the sheet use
    // the same value.
    FsBottomSheet(
        open = selectedRefValue != null,
        onClose = { selectedRef = null },
        title = "证据引用",
    ) {
        // Returns the first match if several inputs share a ref. It is null when no input has the
        // ref, which selects the fallback message below.
        val refRow = run.inputs.firstOrNull { it.ref == selectedRefValue }
        // The dash appears only when no ref is selected, which is when the sheet is closed.
        Text(
            text = "引用编号：${selectedRefValue ?: "—"}",
            style = FsTheme.type.bodySm.copy(fontFamily = FontFamily.Monospace),
            color = FsTheme.colors.ink,
        )
        if (refRow != null) {
            Text(
                text = "来源类型：${inputKindMeta(refRow.kind).first}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            Text(
                text = "说明：${refRow.note}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        } else {
            Text(
                text = "未在本机资料中找到该编号：可能来自其他模块；请以对应页面为准。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
        }
        Text(
            text = "证据引用只用于查看解读依据，不构成诊断结论。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * Draws one judgement item as a rounded card. The item text sits beside its confidence chip, and
 * below them is a wrapping row of evidence and counter-evidence ref chips. A professional-review
 * note is added when the item needs one. Every ref chip reports its ref string through
 * onEvidenceClick, so the caller decides what a tap does.
 */
@Composable
private fun JudgementItemCard(
    item: JudgementItem,
    onEvidenceClick: (String) -> Unit,
) {
    val confChip = confidenceMeta(item.confidence)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // weight(1f) gives the text all width the chip does not use, keeping the chip at the
            // right edge and letting long text wrap.
            Text(
                text = item.text,
                modifier = Modifier.weight(1f),
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium, lineHeight = 20.sp),
                color = FsTheme.colors.ink,
            )
            FsStatusChip(text = confChip.first, tone = confChip.second)
        }

        // FlowRow wraps chips onto new lines when refs overflow the width. The evidence label is
        // drawn even when evidenceRefs is empty.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = "证据",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            // Evidence and counter chips call the same callback with only the ref, so the sheet
            // cannot tell which kind was tapped.
            for (e in item.evidenceRefs) {
                RefChip(
                    text = e,
                    borderColor = FsTheme.colors.brand.copy(alpha = 0.25f),
                    color = FsTheme.colors.brand,
                    onClick = { onEvidenceClick(e) },
                )
            }
            // The counter label and its chips are omitted entirely when there are no counter refs.
            if (item.counterRefs.isNotEmpty()) {
                Text(
                    text = "反证",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
                for (c in item.counterRefs) {
                    RefChip(
                        text = c,
                        borderColor = FsTheme.colors.gold.copy(alpha = 0.3f),
                        color = FsTheme.colors.goldDeep,
                        onClick = { onEvidenceClick(c) },
                    )
                }
            }
        }

        // The note appears only for flagged items. A non-null promotedTo switches the text to name
        // it; otherwise the item is shown as queued for professional review.
        if (item.needProfessional) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Icon(
                    Icons.Default.Warning,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = FsTheme.colors.goldDeep,
                )
                Text(
                    text = if (item.promotedTo != null) {
                        "已转专业并记录为 ${item.promotedTo}"
                    } else {
                        "需专业确认，已进专业队列"
                    },
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.goldDeep,
                )
            }
        }
    }
}
