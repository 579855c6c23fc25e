/*
 * Renders prescription groups from SteadyPrescriptionRegistry as accordion cards, each holding a
 * block per prescription item. RxGroupCard does not track its own open state: the caller passes
 * expanded and receives taps through onToggle. Each RxItemBlock keeps its own expanded flag, keyed
 * by item id and seeded from itemsInitiallyExpanded. For acupuncture items whose signature status
 * is not Active, the block hides the dose summary and dose table, and it passes visible = false to
 * the point table. The onOpenMedical callback is threaded down to the item blocks, where it shows
 * a link only for items marked medical.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/** 分类竖向手风琴卡片。 */
@Composable
fun RxGroupCard(
    group: SteadyPrescriptionRegistry.RxGroup,
    expanded: Boolean,
    onToggle: () -> Unit,
    onOpenMedical: (() -> Unit)? = null,
    itemsInitiallyExpanded: Boolean = false,
) {
    // Clip comes before background so the card fill follows the rounded corners, and the border
    // reuses the same shape so the outline matches.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Only this header row toggles the group; the card body has no click handler, so taps
        // inside item blocks expand those items instead of collapsing the card.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onToggle() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RxModalityChip(group.modality)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the title all leftover width, which pushes the count or status chip
            // to the row's end.
            Text(
                group.title, color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.weight(1f),
            )
            // notEstablished wins over the count, so a group with 3 items that is flagged not
            // established still shows the neutral chip instead of "3 条".
            if (group.notEstablished) {
                FsStatusChip("未建立", FsTone.Neutral)
            } else {
                Text(
                    "${group.items.size} 条", color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // A blank summary (empty or whitespace only) is skipped, so no empty Text takes an 8dp
        // spacing slot.
        if (group.summary.isNotBlank()) {
            Text(
                group.summary, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
            )
        }
        // 标签梯：主法/协同或「医疗 · 不归五法」标签，以及 layer / domain 标签。
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A null primaryMethod selects the medical label, and supportingMethods are then not
            // shown even if the list is non-empty.
            if (group.primaryMethod != null) {
                FsChip("${group.primaryMethod.displayName}主法", FsTone.Jade, compact = true)
                group.supportingMethods.forEach { m ->
                    FsChip("${m.displayName}协同", FsTone.Neutral, compact = true)
                }
            } else {
                FsChip("医疗 · 不归五法", FsTone.Gold, compact = true)
            }
            FsChip("${group.layer.displayName}层", FsTone.Neutral, compact = true)
            // distinct keeps the first occurrence of each domain, so domains [A, B, A] yield two
            // chips in the order A, B.
            group.domains.distinct().forEach { d ->
                FsChip("${d.displayName}域", FsTone.Info, compact = true)
            }
            // 针灸与医疗组显示首条目的签署状态，缺失时显示「待医师签署」。
            if (group.modality == SteadyPrescriptionRegistry.RxModality.Acupuncture ||
                group.modality == SteadyPrescriptionRegistry.RxModality.Medical
            ) {
                // Only the first item's signatureStatus counts; when the list is empty or that
                // status is null, the Elvis branch shows the pending-signature chip.
                group.items.firstOrNull()?.signatureStatus?.let { RxStatusChip(it) }
                    ?: FsStatusChip("待医师签署", FsTone.Gold)
            }
        }
        // A collapsed card shows only the header, summary and tag row.
        if (expanded) {
            // 组级结构化框架面板。
            RxFrameworkCards(group.framework)
            group.note?.let {
                Text(it, color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
            }
            // Every item gets the same initial expansion flag and the same medical callback.
            group.items.forEach { item -> RxItemBlock(item, initiallyExpanded = itemsInitiallyExpanded, onOpenMedical = onOpenMedical) }
            // The placeholder text needs both an empty list and the notEstablished flag; an empty
            // group without the flag shows nothing after the note.
            if (group.items.isEmpty() && group.notEstablished) {
                Text(
                    "未建立：无已批准对应或医师签署，不生成默认处方条目。",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
        }
    }
}

/**
 * 处方条目块：点击展开详情。待医师签署的针灸条目只显示状态，
 * 不展示剂量摘要与剂量表。
 */
@Composable
fun RxItemBlock(
    item: SteadyPrescriptionRegistry.RxItem,
    initiallyExpanded: Boolean = false,
    onOpenMedical: (() -> Unit)? = null,
) {
    // Keying remember on item.id resets the state to initiallyExpanded when this slot shows a
    // different item; changing initiallyExpanded for the same id leaves the current state alone.
    var expanded by remember(item.id) { mutableStateOf(initiallyExpanded) }
    // The whole block toggles on tap, while the medical link below has its own clickable that
    // handles taps on it.
    Column(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(FsTheme.colors.cardAlt)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(10.dp))
            .clickable { expanded = !expanded }
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                item.title, color = FsTheme.colors.ink,
                style = FsTheme.type.captionXs.copy(
                    fontWeight = FontWeight.SemiBold, lineHeight = 18.sp,
                ),
                modifier = Modifier.weight(1f),
            )
            // The when covers all four statuses with no else branch, so a new RxItemStatus value
            // needs a tone here before this compiles.
            FsStatusChip(
                item.status.label,
                when (item.status) {
                    SteadyPrescriptionRegistry.RxItemStatus.Active -> FsTone.Jade
                    SteadyPrescriptionRegistry.RxItemStatus.Waiting -> FsTone.Gold
                    SteadyPrescriptionRegistry.RxItemStatus.Blocked -> FsTone.Risk
                    SteadyPrescriptionRegistry.RxItemStatus.Paused -> FsTone.Neutral
                },
            )
        }
        RxItemTags(item)
        // A null signatureStatus also counts as not Active, so unsigned acupuncture items are
        // blinded; items of other modalities are never blinded, whatever their signature.
        val methodBlinded = item.modality == SteadyPrescriptionRegistry.RxModality.Acupuncture &&
            item.signatureStatus != SteadyPrescriptionRegistry.RxStatus.Active
        if (methodBlinded) {
            Text(
                "待医师签署：仅显示状态，不展示可执行穴位组合与剂量。",
                color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
            )
        } else {
            RxDoseSummary(item)
        }
        if (expanded) {
            // 待医师签署的针灸处方不生成剂量表。
            if (!methodBlinded) RxDoseTable(item.dose)
            // The point table is added for any acupuncture dose, even a blinded one; it gets
            // visible = true only when the signature is Active, along with the raw status.
            if (item.dose is SteadyPrescriptionRegistry.AcupunctureDose) {
                AcupuncturePointTable(
                    dose = item.dose,
                    visible = item.signatureStatus == SteadyPrescriptionRegistry.RxStatus.Active,
                    status = item.signatureStatus,
                )
            }
            if (item.completionEvidence.isNotEmpty()) {
                RxBulletPanel("完成证据", item.completionEvidence, FsTone.Info, Icons.Default.CheckCircle)
            }
            RxSafetyBlock(item)
            // Evidence refs are joined with "/" and a blank part is shown as a dash, so refs []
            // with rule "R1" render "证据 — → 规则 R1 → 模板 " followed by the version; the line appears
            // if either refs or rule is present.
            if (item.evidenceRefs.isNotEmpty() || item.mappingRuleId.isNotBlank()) {
                Text(
                    "依据链：证据 ${item.evidenceRefs.joinToString("/").ifBlank { "—" }} " +
                        "→ 规则 ${item.mappingRuleId.ifBlank { "—" }} → 模板 ${item.version}",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
            if (item.responsibleRole.isNotBlank()) {
                Text(
                    "责任人：${item.responsibleRole}",
                    color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                )
            }
            // reviewNote is shown on every expanded item, even when it is blank.
            Text(item.reviewNote, color = FsTheme.colors.goldDeep, style = FsTheme.type.captionXs)
            // The link needs both a non-null callback and the item's medical flag, so screens that
            // pass no callback never show it.
            if (onOpenMedical != null && item.medical) {
                Text(
                    "前往处方中心查看医疗原文 →",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip))
                        .clickable { onOpenMedical() }.padding(vertical = 4.dp),
                )
            }
        }
    }
}
