/*
 * Renders the prescription part of the plan explanation page, branching on `hasSigned`. For a
 * signed prescription it stacks a header card, a notice, the group list, a dose card, a safety
 * card and a signature and review card, all read from `rx`. The caller owns the expansion state:
 * `openGroupId`, `detailsOpen` and `basisOpen` are only read here, and each toggle is reported
 * back through its change callback, so the new state arrives on recomposition. For an unsigned
 * prescription a single card points the user to today's tasks.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry
import com.vellenex.app.ui.prescriptions.RxBulletPanel
import com.vellenex.app.ui.prescriptions.RxDoseTable
import com.vellenex.app.ui.prescriptions.RxGroupCard
import com.vellenex.app.ui.prescriptions.RxHeaderCard
import com.vellenex.app.ui.prescriptions.RxReviewChip
import com.vellenex.app.ui.prescriptions.RxSafetyBlock
import com.vellenex.app.ui.prescriptions.RxSignatureBlock
import com.vellenex.app.ui.prescriptions.RxStatusChip

/**
 * A fixed caption lambda. No other code here reads it.
 */
internal val prescriptionStopConditionLabel: @Composable () -> Unit = {
    Text(
        "停止条件 / 禁忌",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}

/**
 * 详解页 · 处方区。已签署时展示处方组、剂量与执行、安全边界、签署与复盘；
 * 未签署时提示按今日任务与监测执行。
 */
@Composable
fun PrescriptionSection(
    rx: SteadyPrescriptionRegistry.SteadyPrescription,
    hasSigned: Boolean,
    openGroupId: String?,
    onOpenRxGroupChange: (String?) -> Unit,
    detailsOpen: Boolean,
    onSafetyOpenChange: (Boolean) -> Unit,
    basisOpen: Boolean,
    onBasisOpenChange: (Boolean) -> Unit,
    onOpenTasks: () -> Unit,
    onNavigateModule: (String) -> Unit,
) {
    // Everything from the header card to the signature card depends on this flag. When it is
    // false, none of the fields of `rx` are read.
    if (hasSigned) {
        // remember is keyed on onNavigateModule, so RxHeaderCard receives the same lambda instance
        // across recompositions until the caller passes a new navigation callback.
        val onOpenRx: () -> Unit = remember(onNavigateModule) { { onNavigateModule("app/clinical/rx") } }
        RxHeaderCard(rx, onOpen = onOpenRx)

        FsNoticeBar(
            text = "基础层 → 疾病层：基础任务（睡眠时长 / 连续性 / 节律 / 白天功能）优先；疾病特异处方只保留监测与低剂量，基础达标后再讨论加量。",
            tone = FsTone.Jade,
        )

        // The header counts the groups that have at least one item, set against all groups. For
        // example, groups holding 2, 0 and 3 items show "2/3 组有内容".
        FsSectionCard(
            title = "处方组",
            headerRight = {
                Text(
                    "${rx.groups.count { it.items.isNotEmpty() }}/${rx.groups.size} 组有内容",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) {
            rx.groups.forEach { group ->
                val isOpen = openGroupId == group.id
                // Tapping the open group sends null, which closes it. Tapping any other group
                // sends that group's id, which replaces the open one. isOpen is a key, so the
                // lambda is rebuilt whenever the group's open state flips, and the lambda never
                // tests a stale value.
                val toggle = remember(onOpenRxGroupChange, isOpen, group) {
                    { onOpenRxGroupChange(if (isOpen) null else group.id) }
                }
                // Every group card's medical link goes to the same clinical route as the header
                // card.
                val groupNavigate = remember(onNavigateModule) { { onNavigateModule("app/clinical/rx") } }
                RxGroupCard(
                    group = group,
                    expanded = isOpen,
                    onToggle = toggle,
                    onOpenMedical = groupNavigate,
                    itemsInitiallyExpanded = basisOpen,
                )
            }
        }

        FsSectionCard(
            title = "剂量与执行",
            headerRight = { RxReviewChip(rx.reviewNote) },
        ) {
            Text(
                "每条处方含剂量、时机、频次、疗程、完成证据；执行记录区分设备观察 / 用户自报 / 机构记录。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
            // Only the first item of rx.allItems() is described. When there are no items the whole
            // block is skipped, and the card shows just the description and the two toggle
            // buttons.
            rx.allItems().firstOrNull()?.let { item ->
                Text(
                    "本次：${item.title}",
                    color = FsTheme.colors.inkA(0.8f),
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
                // The detailsOpen flag picks between the full dose table and the one-line summary
                // for the same dose.
                if (detailsOpen) {
                    RxDoseTable(dose = item.dose)
                } else {
                    Text(item.dose.summary(), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
                Text(
                    "完成证据：${item.completionEvidence.joinToString("；")}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            // Each button flips its own hoisted flag. The detailsOpen toggle is repeated in the
            // safety card, and both copies read the same flag, so their labels always agree.
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonGhost(
                    text = if (detailsOpen) "收起完整剂量与安全细节" else "展开完整剂量与安全细节",
                    onClick = { onSafetyOpenChange(!detailsOpen) },
                    modifier = Modifier.weight(1f),
                )
                FsButtonGhost(
                    text = if (basisOpen) "收起全部条目与依据" else "展开全部条目与依据",
                    onClick = { onBasisOpenChange(!basisOpen) },
                    modifier = Modifier.weight(1f),
                )
            }
        }

        FsSectionCard(
            title = "安全边界",
            headerRight = { Icon(Icons.Default.Warning, contentDescription = null) },
        ) {
            // Stop conditions from all items are flattened, and duplicates are removed while the
            // first order is kept. For example, [A, B] and [B, C, D, E] give [A, B, C, D, E], and
            // the collapsed view shows only [A, B, C]. With no stop conditions at all, the panel
            // is left out.
            val globalStops = rx.allItems().flatMap { it.stopConditions }.distinct()
            if (globalStops.isNotEmpty()) {
                RxBulletPanel(
                    title = "全局停止条件（任一条出现即停止并转专业处理）",
                    lines = if (detailsOpen) globalStops else globalStops.take(3),
                    tone = FsTone.Gold,
                    icon = Icons.Default.Warning,
                )
            }
            if (detailsOpen) {
                // When expanded, the detailed safety block is shown only for the first item, the
                // same item described in the dose card.
                rx.allItems().firstOrNull()?.let { RxSafetyBlock(item = it) }
            }
            FsButtonGhost(
                text = if (detailsOpen) "收起完整剂量与安全细节" else "展开完整剂量与安全细节",
                onClick = { onSafetyOpenChange(!detailsOpen) },
                modifier = Modifier.fillMaxWidth(),
            )
        }

        FsSectionCard(
            title = "签署与复盘",
            headerRight = { RxStatusChip(rx.status) },
        ) {
            RxSignatureBlock(rx)
            // The review line appears only when rx.review is not null. Its four fields are joined
            // with " · ".
            rx.review?.let { r ->
                Text(
                    "审阅：${r.role} · ${r.reviewer} · ${r.reviewedAt} · ${r.approvalRef}",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
            }
            Text(
                "复盘节点：2 周调整观察、4 周阶段复盘；医疗内容变更须重新签署，旧版本标记为「已替代」并保留。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            // Only the last change-log entry is shown. The re-sign suffix is appended only when
            // that entry's requiresResign is true.
            rx.changeLog.lastOrNull()?.let { log ->
                Text(
                    "最近变更：${log.version} · ${log.changedAt} · ${log.reason}${if (log.requiresResign) " · 须重新签署" else ""}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            // The primary button calls onOpenTasks. The ghost button navigates to the same
            // clinical route used by the header and the group cards.
            Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                FsButtonPrimary(
                    text = "查看今日处方",
                    onClick = onOpenTasks,
                    modifier = Modifier.weight(1f),
                )
                FsButtonGhost(
                    text = "医疗处方中心",
                    onClick = { onNavigateModule("app/clinical/rx") },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    } else {
        // The unsigned branch ignores every field of `rx` and offers only the tasks callback.
        FsSectionCard(title = "本路径暂无已签署处方") {
            Text(
                "当前路径尚未配置已签署处方模板。今天按已生成的任务与监测执行；医疗内容以接诊机构专业判断为准。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
            )
            Spacer(Modifier.height(8.dp))
            FsButtonGhost(text = "查看今日任务", onClick = onOpenTasks, modifier = Modifier.fillMaxWidth())
        }
    }
}
