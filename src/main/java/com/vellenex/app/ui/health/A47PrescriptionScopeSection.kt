/*
 * Renders the recommendable-scope view for one pathway from two inputs: the prescription that
 * SteadyPrescriptionRegistry returns for the pathway id, and the caller's active package
 * instances. The first card lists each established prescription group with its modality, title,
 * item count and a status chip. A second card appears only when instances exist and lists each
 * one's name and status. It holds no state and recomposes purely from its parameters.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.PackageInstance
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry

/**
 * 可推荐范围（批准处方模板 + 当前套餐）（A47）。
 *
 * 处方内容纯模板：不含穴位、不含药味、不含剂量，
 * 手机侧只展示“已批准模板 / 医师签署后引用 / 专业人员确认”。
 */
@Composable
fun A47PrescriptionScopeSection(pathwayId: String, activeInstances: List<PackageInstance>) {
    // Looked up on each recomposition; one result supplies both the trailing review-note chip and
    // the group rows.
    val prescription = SteadyPrescriptionRegistry.forPathway(pathwayId)

    FsSectionCard(
        title = "可推荐范围｜批准处方模板",
        trailing = { FsStatusChip(prescription.reviewNote, tone = FsTone.Gold) },
    ) {
        Text(
            "只推荐已批准的处方模板、套餐与服务，附依据与反证；不生成个体处方，不生成穴位、药味或剂量。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.65f),
        )
        // Groups flagged notEstablished are dropped, so there can be fewer rows than groups; only
        // the item count is shown, never the items.
        prescription.groups.filter { !it.notEstablished }.forEach { group ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                FsChip(group.modality.label, tone = FsTone.Jade, compact = true)
                Spacer(Modifier.width(8.dp))
                // weight(1f) takes the leftover width, which keeps the status chip at the row's
                // right edge.
                Text(
                    "${group.title} · ${group.items.size} 条",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    modifier = Modifier.weight(1f),
                )
                // Acupuncture groups get a gold "cite after physician signs" chip and every other
                // modality a jade "approved template" chip; an acupuncture group with 3 items
                // shows "title · 3 条" beside the gold chip.
                FsStatusChip(
                    if (group.modality == SteadyPrescriptionRegistry.RxModality.Acupuncture) "医师签署后引用" else "已批准模板",
                    tone = if (group.modality == SteadyPrescriptionRegistry.RxModality.Acupuncture) FsTone.Gold else FsTone.Jade,
                )
            }
        }
        Text(
            "个体处方：由专业人员基于批准模板确认；医疗内容须医师本人签署，推荐页不提供执行入口。",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }

    // 当前已有套餐单独列出，不再重复推荐
    if (activeInstances.isNotEmpty()) {
        FsSectionCard(title = "当前套餐（不重复推荐）") {
            activeInstances.forEach { inst ->
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                ) {
                    // Blank names are skipped and equal ones merged: package "A" with tier "A"
                    // shows "A", and a blank tier shows only the package name.
                    Text(
                        listOf(inst.packageName, inst.tierName)
                            .filter { it.isNotBlank() }
                            .distinct()
                            .joinToString(" · "),
                        color = FsTheme.colors.ink,
                        style = FsTheme.type.bodySm,
                        modifier = Modifier.weight(1f),
                    )
                    // Only the exact string "active" gets jade; any other status, including one
                    // with different case, gets gold.
                    FsStatusChip(
                        instanceStatusLabel(inst.status),
                        tone = if (inst.status == "active") FsTone.Jade else FsTone.Gold,
                    )
                }
            }
        }
    }
}
