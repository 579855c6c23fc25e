/*
 * Renders the decoction-service screen section: a tinted notice box explaining the service rules,
 * then a section card with one tracking card per job in MockMedical.decoctionJobs. Each card pairs
 * the job's own fields with display-only progress data looked up by job id in DECOCTION_TRACK. The
 * track's step index drives a five-dot progress strip. The job's Hold release status separately
 * switches the card, the current dot and the note to risk colours. TrackRow lays out each
 * label/value detail line under the strip.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.DecoctionJob
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.mock.ReleaseStatus

/**
 * Emits the notice box and the section card as two siblings without its own wrapping layout, so
 * their stacking and spacing come from the caller's parent layout.
 */
@Composable
fun ClinicalDrugstoreDecoctionSection() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
            .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    imageVector = Icons.Default.Info,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = FsTheme.colors.goldDeep,
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = "代煎服务说明",
                    color = FsTheme.colors.goldDeep,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            Text(
                text = "代煎是依处方、批准工艺与质量协议执行的专业服务，受托机构承担直接质量责任，不是普通物流附加项。未配置工艺禁止开煎；包装、工单、处方和患者一一对应。",
                modifier = Modifier.padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs,
            )
        }
    }

    FsSectionCard("代煎工单追踪") {
        MockMedical.decoctionJobs.forEach { job -> DecoctionTrackCard(job) }
    }
}

/**
 * step is a zero-based index into DECOCTION_STEP_LABELS: labels before it count as done and the
 * one at it is current. isRisk only picks the status chip tone and is not tied to the job's
 * releaseStatus.
 */
private data class DecoctionTrack(val step: Int, val status: String, val isRisk: Boolean, val note: String)

// ── 五步流程 + 放行 / 保留 ───────────────────────────
private val DECOCTION_STEP_LABELS = listOf("处方", "调配", "煎煮", "复核", "配送")
/**
 * Must match the size of DECOCTION_STEP_LABELS, because it decides where connectors stop. With
 * five labels, only indices 0 to 3 get a connector after them, giving four lines between five
 * dots.
 */
private const val DECOCTION_STEPS_COUNT = 5

/**
 * dj-091 at step 4 shows the first four steps done and the fifth current. dj-092 at step 2 shows
 * two done steps and the third as current.
 */
private val DECOCTION_TRACK = mapOf(
    "dj-091" to DecoctionTrack(
        4, "已放行 · 配送中", false,
        "复核通过并放行，全程冷链配送中；不以「物流已签收」作为质控完成证据。",
    ),
    "dj-092" to DecoctionTrack(
        2, "温控异常 · 暂停放行", true,
        "煎液储存温控超上限，已进入质量事件，暂停关联放行并由责任主体处置；取消商业订单不让加工系统假称物品未生产。",
    ),
)

@Composable
private fun DecoctionTrackCard(job: DecoctionJob) {
    // Jobs with no entry in DECOCTION_TRACK draw nothing at all. Adding a job to MockMedical
    // therefore also needs a matching key here, or its card silently disappears.
    val track = DECOCTION_TRACK[job.id] ?: return
    // Hold is read from the job itself rather than from the track. It recolours the card
    // background, border, current dot and note, while the chip tone follows track.isRisk.
    val isHold = job.releaseStatus == ReleaseStatus.Hold

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(if (isHold) FsTheme.colors.riskSoft.copy(alpha = 0.5f) else FsTheme.colors.card)
            .border(
                1.dp,
                if (isHold) FsTheme.colors.risk.copy(alpha = 0.3f) else FsTheme.colors.hairline,
                RoundedCornerShape(FsTheme.shape.card),
            )
            .padding(FsTheme.space.md),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the id text take all width left over after the chip, which
                // keeps the status chip pinned to the right edge.
                Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "工单 ${job.id}",
                        color = FsTheme.colors.inkA(0.8f),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                    )
                    Text(
                        text = " · 处方 ${job.rxId} · 患者 ${job.patientCode}",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
                FsStatusChip(track.status, if (track.isRisk) FsTone.Risk else FsTone.Jade)
            }

            Row(verticalAlignment = Alignment.Top) {
                DECOCTION_STEP_LABELS.forEachIndexed { index, label ->
                    val done = index < track.step
                    val current = index == track.step
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(CircleShape)
                                .background(
                                    when {
                                        done -> FsTheme.colors.brand
                                        // The current dot turns risk-coloured only for held jobs,
                                        // so a paused step stands out from normal in-progress
                                        // ones.
                                        current -> if (isHold) FsTheme.colors.risk else FsTheme.colors.gold
                                        else -> FsTheme.colors.inkA(0.06f)
                                    },
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Done steps show a check icon, while the others show their one-based
                            // number, for example index 2 shows "3".
                            if (done) {
                                Icon(
                                    imageVector = Icons.Default.CheckCircle,
                                    contentDescription = null,
                                    modifier = Modifier.size(12.dp),
                                    tint = FsTheme.colors.onBrandText,
                                )
                            } else {
                                Text(
                                    text = "${index + 1}",
                                    color = if (current) FsTheme.colors.onBrandText else FsTheme.colors.inkA(0.45f),
                                    style = FsTheme.type.captionXs,
                                )
                            }
                        }
                        Text(
                            text = label,
                            modifier = Modifier,
                            color = if (done || current) FsTheme.colors.inkA(0.8f) else FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    // Connectors sit between columns inside the same Row. Their weight makes them
                    // share the width left after the fixed-size dot columns.
                    if (index < DECOCTION_STEPS_COUNT - 1) {
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .padding(horizontal = 4.dp)
                                .padding(top = 8.dp)
                                .height(1.dp)
                                .background(
                                    if (index < track.step) FsTheme.colors.brand else FsTheme.colors.hairline,
                                ),
                        )
                    }
                }
            }

            TrackRow("受托机构", job.entrustOrg)
            TrackRow("质量协议", job.qualityProtocol)
            TrackRow("剂数 / 包装", "${job.doses} 剂 · ${job.packageCount} 件")
            TrackRow("工艺版本", job.deviceProcessVersion)
            TrackRow("特殊要求", job.specialReq)
            TrackRow("操作 / 复核", "${job.operator} · ${job.reviewer}")
            TrackRow("储存 / 交付", job.storageCondition)

            // The red banner appears only when the job carries an abnormal text, and null means no
            // banner at all.
            if (job.abnormal != null) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft)
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.3f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Text(
                        text = job.abnormal ?: "",
                        color = FsTheme.colors.risk,
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            // The note from the track is always shown, turning risk-coloured only for held jobs.
            Text(
                text = track.note,
                color = if (isHold) FsTheme.colors.risk.copy(alpha = 0.8f) else FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * Draws one detail line with the label and a full-width colon on the left. The value is weighted
 * to take the remaining width, so long values wrap under themselves rather than under the label.
 * Top alignment keeps the label level with the first line of a wrapped value.
 */
@Composable
private fun TrackRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        Text(
            text = "$label：",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs,
        )
    }
}
