/*
 * Renders the prescription header at the top of today's task list inside a single section card,
 * from a steady prescription plus caller-supplied present methods and per-modality counts. Two
 * values are derived up front, the distinct stop conditions across all items and whether the
 * prescription counts as unsigned for execution, and they drive the collapsible stop list and the
 * read-only notice with its prescription-center button. The only local state is the saveable
 * expanded flag; everything else is recomputed from the parameters on each recomposition.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.WuMethod
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxModality
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.RxStatus

/**
 * 今日待办页顶部的处方头部：签名态 + 负担上限 + 五法归属 + 当日模态切片。
 * 五法只显示归属关系——未建立的法注明「未建立」。
 *
 * 「安全边界 · 停止条件」默认收起成「安全边界 · 停止条件（N）▾」一行，点开（`Modifier.clickable`）才出逐条原文；
 * 收起行按风险色着色保"醒目"。
 * 未签署或含待专业确认条目时只展示不可执行提示，并给处方中心入口。
 */
@Composable
fun TodayTasksRxHeaderSection(
    rx: SteadyPrescriptionRegistry.SteadyPrescription,
    presentMethods: Set<WuMethod>,
    modalityCounts: Map<RxModality, Int>,
    onOpenCenter: () -> Unit = {},
) {
    // Starts collapsed; rememberSaveable keeps the toggle through recomposition and
    // saved-instance-state restores such as configuration changes.
    var stopExpanded by rememberSaveable { mutableStateOf(false) }
    // Flattens every item's stop conditions and drops duplicates, so if two items list the same
    // condition it is counted and shown once; the summary count and the expanded list both use
    // this one list.
    val totalStopConditions = rx.allItems().flatMap { it.stopConditions }.distinct()
    // 处方本身未签署，或任一条目仍为草稿/待专业确认，都视为不可执行。
    val unsignedForExecution = rx.signature == null ||
        rx.status == RxStatus.Draft ||
        rx.status == RxStatus.PendingProfessional ||
        rx.allItems().any { item ->
            item.signatureStatus == RxStatus.Draft ||
                item.signatureStatus == RxStatus.PendingProfessional
        }
    // Child blocks render top to bottom in source order: id chips, burden line, method chips,
    // modality chips, stop conditions, unsigned notice, then the fixed footer.
    FsSectionCard(title = "稳态处方笺") {
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            FsChip("${rx.id} · ${rx.version}", FsTone.Neutral, compact = true)
            FsChip(rx.stage.label, FsTone.Jade, compact = true)
            // 未签署时显式提示待专业确认；已签署时展示签署有效期。
            val validHint = if (unsignedForExecution) "待专业确认"
            else "签署有效期 ${rx.signature?.validUntil ?: "以处方原文为准"}"
            // When executable, the hint falls back to the literal text if validUntil is null; the
            // gold tone marks the non-executable case.
            FsChip(validHint, if (unsignedForExecution) FsTone.Gold else FsTone.Neutral, compact = true)
        }
        val note = rx.reviewNote.takeIf { it.isNotBlank() }
        // A blank or whitespace-only review note yields an empty suffix, so the burden line never
        // ends in a dangling separator.
        val noteSuffix = note?.let { " · $it" } ?: ""
        Text(
            text = "负担 ≤ ${rx.burdenDailyMinutes} 分钟 · ${rx.burdenItemsPerDay} 条/日$noteSuffix",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
            modifier = Modifier.padding(top = 8.dp),
        )
        Text(
            text = "五法归属",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.4f),
            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Walks every WuMethod entry in declaration order, so methods missing from
            // presentMethods still appear, tagged as not established and in neutral tone.
            for (method in WuMethod.entries) {
                val hit = method in presentMethods
                FsChip(
                    text = if (hit) method.displayName else "${method.displayName} · 未建立",
                    tone = if (hit) FsTone.Jade else FsTone.Neutral,
                    compact = true,
                )
            }
        }
        // 当日模态切片：有条数的模态显示条数；当日无但处方含该模态条目的显示为「今日无」。
        // 针灸与医疗类恒用金色。
        Text(
            text = "当日模态切片",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.4f),
            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            for (modality in RxModality.entries) {
                // A modality absent from the map is treated as zero for today.
                val n = modalityCounts[modality] ?: 0
                val shownAsSilent = modality == RxModality.Acupuncture ||
                    modality == RxModality.Medical
                // Shown if it has entries today or the prescription has a non-empty group for it;
                // for example count 0 with groupOf returning null or an empty item list means the
                // chip is skipped entirely.
                val shouldShow = n > 0 || rx.groupOf(modality)?.items?.isNotEmpty() == true
                if (!shouldShow) continue
                FsChip(
                    text = if (n > 0) "${modality.label} $n" else "${modality.label} · 今日无",
                    tone = when {
                        // Checked before the count, so Acupuncture and Medical chips stay gold
                        // even when they have entries today.
                        shownAsSilent -> FsTone.Gold
                        n > 0 -> FsTone.Jade
                        else -> FsTone.Neutral
                    },
                    compact = true,
                )
            }
        }
        // 安全边界·停止条件：默认收起成一行（条数 + 展开箭头），点开才渲染逐条原文。
        if (totalStopConditions.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            // The arrow reflects the current toggle: down when collapsed, up when expanded.
            val summary = "安全边界 · 停止条件（${totalStopConditions.size}）" +
                if (stopExpanded) " ▴" else " ▾"
            // Modifier order makes the whole full-width row, including its vertical padding, the
            // tap target.
            Text(
                text = summary,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.risk,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { stopExpanded = !stopExpanded }
                    .padding(vertical = 4.dp),
            )
            // Individual conditions are composed only while expanded, each prefixed with a bullet.
            if (stopExpanded) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    for (stop in totalStopConditions) {
                        Text(
                            text = "· $stop",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.6f),
                        )
                    }
                }
            }
        }
        // The notice and button appear for any of the unsigned conditions above, regardless of how
        // many tasks today has.
        if (unsignedForExecution) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "医疗条目须医师签署后执行；未确认前只读，不提供打卡。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.goldDeep,
            )
            Spacer(Modifier.height(6.dp))
            // onOpenCenter defaults to a no-op, so the button does nothing unless the caller
            // supplies a handler.
            FsButtonGhost(
                text = "前往处方中心查看签署状态",
                onClick = onOpenCenter,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Always rendered, whatever the signature state or counts.
        Text(
            text = "处方由批准模板生成；五法不创建或更改药物与剂量。下方任务仍按时窗排列，安神优先。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.4f),
            modifier = Modifier.padding(top = 8.dp),
        )
    }
}
