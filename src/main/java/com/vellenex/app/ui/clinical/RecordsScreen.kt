/*
 * Shows a read-only records screen for the subject currently selected in SubjectSession. It
 * combines three sources: advice notices and record-update summaries from P1UserDemoStore, and
 * encounters and prescriptions from MedicalStore. The notices, encounters and prescriptions are
 * collected as Compose state, so a new emission on any of those flows recomposes the screen. When
 * the subject id changes, a LaunchedEffect hydrates the store, refreshes advice for that subject
 * and logs an analytics event. Acknowledging a notice calls ackAdvice in a coroutine bound to the
 * composition, then logs the result and shows it as a toast.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.P1UserDemoStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.domain.clinical.RecordSource
import kotlinx.coroutines.launch

/**
 * 医案 · 只读展示医师分项嘱咐、医案更新汇总，以及医师已签署的病历与处方。
 */
@Composable
fun RecordsScreen(onOpenClinical: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val subjectId by SubjectSession.currentId.collectAsState()
    val serverEnc by MedicalStore.encounters.collectAsState()
    val serverRx by MedicalStore.prescriptions.collectAsState()
    val notices by P1UserDemoStore.adviceNotices.collectAsState()
    // Keyed on subjectId, so the effect is cancelled and restarted whenever the subject changes.
    // Inside it, hydrate, the server refresh and the tracking call run one after another in that
    // order.
    LaunchedEffect(subjectId) {
        P1UserDemoStore.hydrate(ctx)
        P1UserDemoStore.refreshAdvicesFromServer(ctx, subjectId)
        FsAnalytics.track("advice_opened", mapOf("source" to "records"))
    }
    // 仅当前对象且医师已签署的病历与处方，按签署时间倒序。
    val signedEncounters = serverEnc.filter { it.patientId == subjectId && !it.signedAt.isNullOrBlank() }.sortedByDescending { it.signedAt }
    // Both lists use the same filter, so a record with a null or blank signedAt is never shown.
    // The sort compares the remaining signedAt values as strings, with the greatest string first.
    val signedRx = serverRx.filter { it.patientId == subjectId && !it.signedAt.isNullOrBlank() }.sortedByDescending { it.signedAt }

    // The first label appears once any notice has been acknowledged and is not localOnly. In every
    // other case the second label is used, including when there are no notices at all.
    val adviceStatus = if (notices.any { it.ackAt != null && !it.localOnly }) "系统已接 · fail-open" else "有网写系统 · 失败本机暂存"

    FsScaffold(
        title = { Text("医案") },
        subtitle = { Text("医药 / 中医科 · 已签署记录") },
    ) {
        FsGroupLabel("医师分项嘱咐", adviceStatus)
        // Cards follow the list order of adviceNotices. The chip and the lower block both branch
        // on ackAt. A notice with ackAt set shows its acknowledgement time, with a local-storage
        // suffix when localOnly. A notice without ackAt shows the confirm button instead.
        notices.forEach { n ->
            FsSectionCard(
                title = "签署嘱咐 · ${n.encounterId}",
                trailing = {
                    FsStatusChip(
                        if (n.ackAt != null) "已读" else "待确认",
                        if (n.ackAt != null) FsTone.Jade else FsTone.Gold,
                    )
                },
            ) {
                Text("${n.doctorName} · 签署 ${n.signedAt}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                Spacer(Modifier.height(6.dp))
                n.lines.forEach { line ->
                    Text(line, style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.75f), modifier = Modifier.padding(vertical = 2.dp))
                }
                Spacer(Modifier.height(8.dp))
                if (n.ackAt != null) {
                    Text(
                        if (n.localOnly) "已确认已读 · ${n.ackAt}（本机暂存）" else "已确认已读 · ${n.ackAt}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.brand,
                    )
                } else {
                    FsButtonPrimary(
                        "确认已读",
                        onClick = {
                            scope.launch {
                                // The message returned by ackAdvice serves twice: it is the toast
                                // text, and it sets the analytics "demo" flag, which is true when
                                // the message contains the local-storage marker text. Whether the
                                // card then switches to the acknowledged view depends on the store
                                // publishing an updated notice to adviceNotices.
                                val msg = P1UserDemoStore.ackAdvice(ctx, subjectId, n.adviceId)
                                FsAnalytics.track("advice.acked", mapOf("advice_id" to n.adviceId, "encounter_id" to n.encounterId, "demo" to msg.contains("本机暂存")))
                                android.widget.Toast.makeText(ctx, msg, android.widget.Toast.LENGTH_SHORT).show()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Text(
                    "确认只表示已阅读医师嘱咐，不代表自行改方案；急症请立即就医。不发真推送。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }

        // 医案版本更新的患者可读汇总
        FsGroupLabel("医案更新汇总", "本机记录 · 可读变更")
        // demoRecordUpdates is called directly during composition rather than collected as state.
        // The list is re-read on each recomposition, but a change to it does not by itself cause
        // one.
        P1UserDemoStore.demoRecordUpdates().forEach { r ->
            FsSectionCard(title = "医案已更新到第 ${r.version} 版", trailing = { FsStatusChip("已更新", FsTone.Jade) }) {
                Text("${r.doctorName} · ${r.updatedAt} · ${r.encounterId}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                Spacer(Modifier.height(6.dp))
                r.summaryLines.forEach { line ->
                    Text("· $line", style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.75f), modifier = Modifier.padding(vertical = 2.dp))
                }
                Text(
                    "六项目对照与安全记录在医生端版本页；本页只给患者可读汇总。未接真推送。",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = 6.dp),
                )
            }
        }

        FsGroupLabel("已签署病历", "只读 · 以医师签署为准")
        // The signed section appears if either list has entries. A signed prescription can
        // therefore be shown even when no signed encounter exists for the subject.
        if (signedEncounters.isNotEmpty() || signedRx.isNotEmpty()) {
            // The doctor label falls back in three steps: doctorName, then the name of the
            // MockMedical doctor with a matching id, then the raw doctorId.
            signedEncounters.forEach { e ->
                val doc = e.doctorName ?: MockMedical.doctors.find { it.id == e.doctorId }?.name ?: e.doctorId
                FsSectionCard(title = "复诊记录 · $doc") {
                    Text("${e.org} · 签署 ${e.signedAt}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    // 出示病历来源（本病历 · 关联处方）
                    val src = signedRx.firstOrNull { it.encounterId == e.id }
                    // The source line pairs the encounter id with the first signed prescription
                    // whose encounterId matches, or with null when none matches. Because signedRx
                    // is sorted newest first, the newest matching prescription is the one
                    // referenced.
                    Text(RecordSource.line(RecordSource.Ref(e.id, src?.id)), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 2.dp))
                    // Diagnosis, plan and consultation text are each optional. Each is skipped
                    // when its list is empty or its text is blank, together with the spacer above
                    // it.
                    if (e.diagnosisRefs.isNotEmpty()) {
                        Spacer(Modifier.height(8.dp))
                        Text("诊断：${e.diagnosisRefs.joinToString("、")}", style = FsTheme.type.bodySm, color = FsTheme.colors.ink)
                    }
                    if (e.clinicalPlanRefs.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text("医嘱：${e.clinicalPlanRefs.joinToString("、")}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                    if (e.consultationRecord.isNotBlank()) {
                        Spacer(Modifier.height(4.dp))
                        Text(e.consultationRecord, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                }
            }
            if (signedRx.isNotEmpty()) {
                FsGroupLabel("已签署处方", "处方内容只读")
                // The card title uses doctorName only when it is non-blank; otherwise it uses the
                // generic attending-doctor label.
                signedRx.forEach { rx ->
                    val doc = rx.doctorName?.takeIf { it.isNotBlank() } ?: "接诊医师"
                    FsSectionCard(title = "处方 · $doc") {
                        // A null signedAt or validUntil renders as a dash, so this header line
                        // always appears.
                        Text("签署 ${rx.signedAt ?: "—"} · 有效期至 ${rx.validUntil ?: "—"}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        // 出示处方来源（归属病历 · 本处方）
                        Text(RecordSource.line(RecordSource.Ref(rx.encounterId, rx.id)), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = 2.dp))
                        // Each herb is rendered as name, per-dose amount with unit, then dose
                        // count. For example, dosePerDose 10, unit "g" and doses 7 give "… 每剂 10g
                        // × 7 剂". With no herb items, a note pointing to the pharmacy dispensing
                        // sheet is shown instead.
                        if (rx.tcmItems.isNotEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            Column {
                                rx.tcmItems.forEach { tc ->
                                    Text(
                                        text = "${tc.name} · 每剂 ${tc.dosePerDose}${tc.unit} × ${tc.doses} 剂",
                                        style = FsTheme.type.captionXs,
                                        color = FsTheme.colors.inkA(0.65f),
                                        modifier = Modifier.padding(vertical = 1.dp),
                                    )
                                }
                            }
                        } else {
                            Spacer(Modifier.height(4.dp))
                            Text("处方明细以药房调配单与用药页为准。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        }
                    }
                }
            }
            // The closing note appears once, after both groups, whenever the signed section is
            // shown.
            Spacer(Modifier.height(8.dp))
            Text("本页只展示医师签署后的正式记录；未签署、待审核或被更正的版本不作为正式病历。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.fillMaxWidth())
        } else {
            // Reached only when both signed lists are empty for the current subject. The ghost
            // button hands navigation to the caller through onOpenClinical.
            FsEmptyState(
                title = "还没有医生签署的病历",
                hint = "复诊完成后，医师签署的诊断、医嘱与处方会出现在这里；未签署的记录不展示为正式病历。",
                action = { FsButtonGhost("去医药", onOpenClinical) },
            )
        }
    }
}
