/*
 * Builds the clinical screen for the current subject. It collects the subject id and several store
 * flows, keeps only the encounters, prescriptions and follow-ups that belong to that subject, and
 * derives from them the focus encounter, a timeline step, a status tone and banner text. It passes
 * these values to section composables inside FsScaffold. A LaunchedEffect keyed on the subject
 * runs ClinicalSync.refresh and then fetches the exam. Picking a pending item opens a bottom
 * sheet, whose submit button launches submitHelpTicket behind a submitting flag.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.booking.ClinicBookingStore
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.clinical.EncounterStatusContract
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.tcm.TcmCatalog
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice
import kotlinx.coroutines.launch

/**
 * All navigation from this screen and its sections goes through onNavigate, which takes a route
 * string such as "app/support".
 */
@Composable
fun ClinicalScreen(onNavigate: (String) -> Unit) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // Changing subject re-filters every list below and restarts the LaunchedEffect, because that
    // effect is keyed on this value.
    val subjectId by SubjectSession.currentId.collectAsState()
    val context = LocalContext.current
    // The exam is kept across recompositions and stays null until a fetch for the current subject
    // succeeds.
    var exam by remember { mutableStateOf<ClinicalApi.RemoteExam?>(null) }
    // Re-runs whenever the subject changes. The sync runs before the exam fetch, and exam is
    // cleared first and set again only when the fetch succeeds.
    LaunchedEffect(subjectId) {
        exam = null
        ClinicalSync.refresh(context, subjectId)
        // A failed Result leaves exam null, so the exam section further down is not drawn.
        ClinicalApi.exam(context, subjectId).onSuccess { exam = it }
    }
    val journey by JourneyStore.state.collectAsState()
    val hrvMap by locator.liveMetrics.byMetric.collectAsState()
    val medEnc by MedicalStore.encounters.collectAsState()
    val medRx by MedicalStore.prescriptions.collectAsState()
    val medFollow by MedicalStore.followUps.collectAsState()
    // Follow-ups are matched on subjectId, while encounters and prescriptions are matched on
    // patientId.
    val followUps = medFollow.filter { it.subjectId == subjectId }
    val encounters = medEnc.filter { it.patientId == subjectId }
    val prescriptions = medRx.filter { it.patientId == subjectId }
    // The pending list is built from the already filtered lists, so the hero chip count is for
    // this subject only.
    val pending = collectClinicalPending(encounters, prescriptions)
    // Each requester is handed to a section, and the hero chips use it to scroll that section into
    // view.
    val pendingRequester = remember { BringIntoViewRequester() }
    val latestRequester = remember { BringIntoViewRequester() }
    // A non-null pendingItem opens the bottom sheet at the end of the screen.
    // ClinicalPendingSection sets it, and dismissing or submitting the sheet clears it.
    var pendingItem by remember { mutableStateOf<ClinicalPendingItem?>(null) }
    val clinicBookings by ClinicBookingStore.appointments.collectAsState()
    // 机构可预约数与许可证状态计数
    val clinics = TcmCatalog.clinics
    val prescribing = clinics.count { TcmCatalog.clinicBookable(it) }
    val licValid = clinics.count { it.licenseStatus == "valid" }
    val licWarn = clinics.count { it.licenseStatus == "expiring" }
    val licBlocked = clinics.count { it.licenseStatus == "expired" }

    // Only signed encounters are kept, with the greatest signedAt first, so encounter below is the
    // latest signed one.
    val signedEncounters = encounters.filter { it.signedAt != null }.sortedByDescending { it.signedAt }
    val encounter = signedEncounters.firstOrNull()
    // A missing submittedAt counts as "", so such an encounter loses to any encounter that has
    // one. Unlike encounter, the focus encounter may be unsigned.
    val focusEncounter = encounters.maxByOrNull { it.submittedAt ?: "" }
    // Only prescriptions linked to the focus encounter count here.
    val hasRx = prescriptions.any { it.encounterId == focusEncounter?.id }
    // Any follow-up for the subject counts, whether or not it belongs to the focus encounter.
    val hasFollow = followUps.isNotEmpty()
    // 时间线当前阶段下标，对应 steps
    val step = when (focusEncounter?.status) {
        // For example, a Completed encounter with a prescription but no follow-ups gives 3, which
        // is "处方与药品服务" in steps.
        ConsultStatus.Completed -> if (hasFollow) 4 else if (hasRx) 3 else 2
        // Referred and Cancelled stay at the same step as Consulting.
        ConsultStatus.Consulting, ConsultStatus.Referred, ConsultStatus.Cancelled -> 1
        ConsultStatus.Submitted, null -> 0
    }

    // There are five labels at indices 0 to 4, which covers every value step can take.
    val steps = listOf("已提交", "医师已接诊", "医案已签署", "处方与药品服务", "随访中")
    // The "未建立" fallback is not shown in the timeline, because that section is only drawn when
    // focusEncounter is non-null.
    val focusLabel = focusEncounter?.let { EncounterStatusContract.patientLabelOf(it.status) } ?: "未建立"
    val encStatus = focusEncounter?.status
    val statusTone = when (encStatus) {
        ConsultStatus.Completed -> FsTone.Jade
        ConsultStatus.Consulting -> FsTone.Info
        ConsultStatus.Referred -> FsTone.Gold
        ConsultStatus.Cancelled -> FsTone.Neutral
        ConsultStatus.Submitted, null -> FsTone.Gold
    }
    // The text depends on the status and, for Completed, on whether follow-ups or a prescription
    // exist. Follow-ups take priority over a prescription.
    val followupBanner = when (encStatus) {
        ConsultStatus.Completed -> when {
            hasFollow -> "按随访任务执行；异常变化可从照护消息反馈"
            hasRx -> "查看医案与处方；按医嘱执行并记录反应"
            else -> "查看已签署医案；如需调整可发起复诊"
        }
        ConsultStatus.Referred -> "按转诊建议线下就诊；线上记录保留"
        ConsultStatus.Consulting -> "医师正在评估；保持联系方式畅通，急症请直接就医"
        ConsultStatus.Cancelled -> "本次就诊已取消；如需继续可重新发起复诊"
        // Submitted and null share this branch, and the inner check splits them: null means no
        // encounter yet.
        ConsultStatus.Submitted, null -> if (encStatus == null)
            "需要医疗帮助时，发起互联网复诊" else "等待医师接诊；可先补齐资料或留意照护消息"
    }
    // A single id is stored, so at most one history entry is expanded at a time.
    var expandedHistoryId by remember { mutableStateOf<String?>(null) }
    // The label comes from the latest signed encounter, not the focus encounter, which may still
    // be unsigned.
    val engineDecision = encounter?.let { doctorLabelOf(it) } ?: "以医案记录为准"
    val healthPlan = journey.goals.firstOrNull { it.subjectId == subjectId }
    // Only entries with a positive value are counted, and a missing key counts as zero. For
    // example, values 0, 52 and 48 give hrvN = 2.
    val hrvN = hrvMap["hrv"].orEmpty().count { it.value > 0 }
    val sleepN = hrvMap["sleep_summary"].orEmpty().count { it.value > 0 }

    FsScaffold(
        hero = {
            FsHeroCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("医药", color = FsTheme.colors.onBrandText, style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold))
                        Text("药品与诊疗并列 · 一眼可达", color = FsTheme.colors.onBrandText.copy(alpha = 0.85f), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                    }
                    // The chip column and its spacer are drawn only when at least one chip has
                    // something to show.
                    if (pending.isNotEmpty() || encounter != null) {
                        Spacer(Modifier.width(FsTheme.space.sm))
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.End) {
                            if (pending.isNotEmpty()) {
                                // bringIntoView is a suspend call, so it is launched in the
                                // screen's coroutine scope.
                                FsChip("等待中 ${pending.size} 项", FsTone.Gold, onClick = { scope.launch { pendingRequester.bringIntoView() } })
                            }
                            if (encounter != null) {
                                FsChip("医案已签署", FsTone.Jade, onClick = { scope.launch { latestRequester.bringIntoView() } })
                            }
                        }
                    }
                }
                Text(
                    "套餐 › 医药 · 互联网诊疗仅适用于复诊；合作机构提供诊疗，平台协助资料与预约。",
                    modifier = Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.68f),
                    style = FsTheme.type.captionXs,
                )
            }
        },
    ) {
        PharmaLandingDualCards(onNavigate)
        ClinicalEntryGroupsSection(onNavigate)

        FsNoticeBar(
            message = "合作医疗机构（资质以实际接入为准）\n就诊收费、医疗凭证与医疗投诉归机构业务；互联网诊疗仅适用于复诊场景。",
            tone = FsTone.Jade,
        )

        FsMedicalFoundationNotice()

        // The timeline section is skipped when the subject has no encounter.
        if (focusEncounter != null) {
            ClinicalVisitTimelineSection(
                focusEncounter,
                focusLabel,
                statusTone,
                steps,
                step,
                followupBanner,
                onNavigate,
            )
        }

        FsGroupLabel(title = "专业医疗网络", hint = "三级供给")
        ClinicalMedicalNetworkSection(onNavigate)
        // The callback stores the tapped item, which opens the bottom sheet.
        ClinicalPendingSection(pending, pendingRequester, onNavigate) { pendingItem = it }
        if (followUps.isNotEmpty()) {
            ClinicalFollowUpSection(followUps, scope, context, subjectId, toast)
        }
        // The exam section shows only after a successful fetch and only when fourExam or hdeb has
        // entries.
        exam?.let { e ->
            if (e.fourExam.isNotEmpty() || e.hdeb.isNotEmpty()) ClinicalExamSection(e)
        }

        FsGroupLabel(title = "评估与诊断", hint = "四类结果分列")
        ClinicalAssessmentSection(
            healthPlan,
            hrvN,
            sleepN,
            encounter,
            latestRequester,
            engineDecision,
        )
        // All signed encounters, including the latest, are passed in, so history appears once
        // there are at least two.
        if (signedEncounters.size > 1) {
            FsGroupLabel(title = "历史医案", hint = "签署后只读")
            ClinicalHistorySection(signedEncounters, expandedHistoryId) { expandedHistoryId = it }
        }

        FsGroupLabel(title = "医疗指示 × 任务", hint = "只读引用")
        ClinicalInstructionSection(onNavigate)
    }

    // Copying the value into a local val lets the sheet smart-cast it. A delegated var such as
    // pendingItem cannot be smart-cast.
    val sheetItem = pendingItem
    // Together with enabled below, this flag stops a second tap from starting another submission
    // while one is running.
    var submitting by remember { mutableStateOf(false) }
    // The sheet is visible while an item is set, and dismissing it clears pendingItem.
    FsBottomSheet(sheetItem != null, { pendingItem = null }, "等待求助") {
        sheetItem?.let { item ->
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (item.tone == FsTone.Risk) FsTheme.colors.riskSoft else FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .padding(FsTheme.space.md),
            ) {
                Column {
                    Text(
                        item.component,
                        color = if (item.tone == FsTone.Risk) FsTheme.colors.risk else FsTheme.colors.goldDeep,
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold),
                    )
                    Text(
                        item.reason,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = 4.dp),
                    )
                }
            }
            Text(
                text = "响应说明：按机构值班时段响应；超时可在工单升级，不承诺固定时长。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
            FsChip(
                text = "联系 健康管理师（服务支持）",
                tone = FsTone.Jade,
                onClick = { pendingItem = null; onNavigate("app/support") },
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md),
            )
            FsButtonPrimary(
                text = if (submitting) "提交中…" else "提交工单并升级跟进",
                onClick = {
                    if (!submitting) {
                        submitting = true
                        scope.launch {
                            // The three mutableStateOf holders are created fresh for this call and
                            // are not referenced anywhere else here. Writes to them do not reach
                            // this screen's state, so submitting and pendingItem are reset below
                            // instead.
                            submitHelpTicket(locator, item, mutableStateOf(subjectId), toast, onNavigate, mutableStateOf(true), mutableStateOf<ClinicalPendingItem?>(item))
                            // This runs after submitHelpTicket returns, so the sheet closes and the
                            // button resets only once the submission has finished.
                            submitting = false
                            pendingItem = null
                        }
                    }
                },
                enabled = !submitting,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.xs),
            )
        }
    }
}
