/*
 * Renders a prescription header card straight from a SteadyPrescription. The title joins name and
 * id, and the version sits in the trailing slot. A wrapping row of status, stage, burden, evidence
 * and review chips comes next. Then come an optional goal line, a provenance line of versions,
 * evidence count and mapping rules, and an optional list of what is not yet established. The
 * signature block comes last.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SteadyPrescriptionRegistry.SteadyPrescription

/**
 * 电子处方头部卡片（Prescription Header）
 *
 * 字段 / 状态 / 文案均直接读取 SteadyPrescription，不做新计算。
 */
@Composable
internal fun RxHeaderCard(rx: SteadyPrescription, onOpen: (() -> Unit)? = null) {
    FsSectionCard(
        title = "${rx.name} · ${rx.id}",
        trailing = { Text(rx.version, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) },
    ) {
        // FlowRow wraps the chips onto extra lines when the width runs out, with 4dp gaps across
        // and down.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            RxStatusChip(rx.status)
            FsChip(label = "阶段：${rx.stage.label}", tone = FsTone.Neutral, compact = true)
            FsChip(label = "每日 ≤${rx.burdenDailyMinutes} 分钟", tone = FsTone.Jade, compact = true)
            FsChip(label = "${rx.burdenItemsPerDay} 条/日", tone = FsTone.Neutral, compact = true)
            // The evidence count is the size of evidenceRefs, and the provenance line shows the
            // same count again.
            FsChip(label = "证据 ${rx.evidenceRefs.size} 项", tone = FsTone.Info, compact = true)
            RxReviewChip(rx.reviewNote)
        }
        // A goal of only whitespace counts as blank, so it shows no line.
        if (rx.goal.isNotBlank()) {
            Text(
                "目标：${rx.goal}",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        }
        // Rule IDs are joined with "/", so ["r1","r2"] shows as "r1/r2", and an empty list leaves
        // an empty segment between the dots.
        Text(
            "依据链：${rx.assessmentVersion} · 证据 ${rx.evidenceRefs.size} 项 · 规则 ${rx.mappingRuleIds.joinToString("/")} · ${rx.modelVersion}",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
        // This line is left out when the list is empty; items are joined with a full-width
        // semicolon and shown in goldDeep with a 17sp line height.
        if (rx.notEstablished.isNotEmpty()) {
            Text(
                "未建立：${rx.notEstablished.joinToString("；")}",
                style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.goldDeep,
            )
        }
        RxSignatureBlock(rx)
    }
}
