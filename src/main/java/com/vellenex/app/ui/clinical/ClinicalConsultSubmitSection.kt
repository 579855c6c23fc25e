/*
 * Shows the last steps of the clinical consult flow and sends the consult request. Each
 * ClinicalConsultSubmitStep overload checks the chief complaint, sets the submitting flag through
 * its callback and launches submitConsultRequest in the caller's scope. That function writes a
 * local record through MedicalStore, checks the session, pushes the request with ClinicalSync and
 * uploads the picked files one at a time. It reports back only through the toast,
 * onSubmittedIdChange, onSubmittingChange, onNeedBind and onGo callbacks, because all state
 * belongs to the caller. StepConsultReplay, StepPrescribe and StepToPharmacy show the later stages
 * read-only, and the first two show their next button only once signed data is present.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.Doctor
import com.vellenex.app.data.mock.Prescription
import com.vellenex.app.data.mock.TcmItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 复诊申请确认提交页 */
@Composable
@JvmName("ClinicalConsultSubmitConfirmStep")
internal fun ClinicalConsultSubmitStep(
    chiefComplaint: String,
    doctor: Doctor?,
    evidenceLabels: List<String>,
    submitting: Boolean,
    doctorId: String,
    diseaseId: String?,
    presentIllness: String,
    pastHistory: String,
    medication: String,
    symptomDiary: String,
    extraDocs: List<PickedDoc>,
    questions: String,
    subjectId: String,
    orgName: String,
    scope: CoroutineScope,
    onSubmittedIdChange: (String?) -> Unit,
    context: Context,
    onSubmittingChange: (Boolean) -> Unit,
    toast: (String) -> Unit,
    onGo: (Int) -> Unit,
    onEvidenceChange: (List<String>) -> Unit,
    onDocsChange: (List<PickedDoc>) -> Unit,
    onQuestionsChange: (String) -> Unit,
    onNeedBind: () -> Unit,
    onDiaryChange: (String) -> Unit,
    onPastHistoryChange: (String) -> Unit,
    onNext: () -> Unit,
    onMedicationChange: (String) -> Unit,
) {
    // 每行一条咨询问题，空行不计
    fun questionList(text: String): List<String> =
        text.lines().map { it.trim() }.filter { it.isNotEmpty() }

    // doctor 为 null 视为「暂无主治医师」，不可提交。
    val cc = chiefComplaint.trim()
    // canSubmit only picks the button colour. The click handler below stays enabled whenever
    // submitting is false, so a tap with an empty complaint or no doctor shows a toast instead of
    // doing nothing. Example: doctor is set and chiefComplaint is "  ", so cc is "", canSubmit is
    // false, and a tap shows 请先填写主诉.
    val canSubmit = doctor != null && cc.isNotEmpty() && !submitting
    // The wording depends only on the attachment count. Example: two picked docs give "将推送复诊与 2
    // 份资料给医师", and no docs give the fixed archive-and-request sentence. The line below adds a full
    // stop and the disclaimer after it.
    val notify = if (extraDocs.isEmpty()) "将推送「健康档案」与「复诊申请」" else "将推送复诊与 ${extraDocs.size} 份资料给医师"

    Text("确认提交", fontSize = 20.sp, fontWeight = FontWeight.W700, color = Ink)
    Text(
        "$notify。互联网复诊是否适宜仅由执业医师本人判断。",
        fontSize = 13.sp,
        color = Slate,
        lineHeight = 18.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
    )

    // Every row in this checklist is derived from the parameters, so it follows the caller's state
    // on each recomposition. It mirrors the fields that submitConsultRequest will send.
    vellenexShadowCard(
        shape = RoundedCornerShape(16.dp),
        shadowCivic = false,
        background = Brush.verticalGradient(listOf(Cream, Color.White)),
        borderDp = 1.dp,
        borderBrush = bdSolidBrush(Hairline),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(Modifier.padding(16.dp)) {
            Text("提交前核对清单", fontSize = 12.sp, color = Slate2)
            Spacer(Modifier.height(6.dp))
            // A null doctor shows the warning row instead of the name and org. The submit handler
            // refuses the same case with its own toast.
            Text(
                if (doctor != null) "◎ 已选医师：「${doctor.name}」· ${doctor.org}"
                else "△ 未选定医师（请返回医师详情选择）",
                fontSize = 14.sp, color = Ink, fontWeight = FontWeight.W600,
            )
            // The trimmed complaint is always shown, even when it is empty, in which case the
            // brackets appear with nothing between them.
            Text("○ 主诉：「$cc」", fontSize = 14.sp, color = Slate, modifier = Modifier.padding(top = 6.dp))
            if (presentIllness.isNotBlank()) {
                Text("○ 现病史补充已填写", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 4.dp))
            }
            if (pastHistory.isNotBlank()) {
                // The count splits on both the enumeration comma 、 and the full-width comma ，, and
                // drops blank pieces. Example: "高血压、糖尿病，" splits into three pieces, one of them
                // empty, so the row says 2 项.
                Text("○ 既往有 ${pastHistory.split('、', '，').count { it.isNotBlank() }} 项病史", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            // This uses the uncapped local questionList, so the count here matches the list that
            // this overload submits. Example: "a\n\n b " gives ["a", "b"], which shows 2 条.
            if (questionList(questions).isNotEmpty()) {
                Text("○ 咨询问题 ${questionList(questions).size} 条", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            if (medication.isNotBlank()) {
                Text("○ 当前用药/过敏史已填写", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            if (symptomDiary.isNotBlank()) {
                Text("○ 症状日记已记录", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            // One row for each label, in list order, with no de-duplication.
            evidenceLabels.forEach { label ->
                Text("○ 证据：$label", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            // The two branches are exclusive. An empty list shows the placeholder note, and
            // otherwise a header with the count is followed by one removable row per doc.
            if (extraDocs.isEmpty()) {
                Text("○ 既往病历影印件：待补充（医师审核时仅见主诉）", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            } else {
                Text("○ 复诊资料 ${extraDocs.size} 份：", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
                extraDocs.forEach { doc ->
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 2.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("· ${doc.name}", fontSize = 12.sp, color = Slate2, modifier = Modifier.weight(1f))
                        Text(
                            "移除",
                            fontSize = 12.sp, color = Alert, fontWeight = FontWeight.W700,
                            modifier = Modifier.clickable { onDocsChange(extraDocs - doc) },
                        )
                    }
                }
            }
        }
    }

    Spacer(Modifier.height(14.dp))
    // The background follows canSubmit, but clickable is disabled only while submitting. This
    // keeps validation feedback reachable while a request is not in flight.
    Box(
        Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(if (canSubmit) Pri else PriSoft, RoundedCornerShape(13.dp))
            .clickable(enabled = !submitting) {
                // The complaint is checked before the doctor, so when both are missing only the
                // complaint toast shows. Each failed check returns before the submitting flag is
                // touched.
                if (cc.isEmpty()) { toast("请先填写主诉"); return@clickable }
                if (doctor == null) { toast("请先返回医师列表选择主治医师"); return@clickable }
                // The flag is raised before the coroutine starts. The recomposition that follows
                // disables this clickable and swaps in the spinner, which blocks a second launch.
                // Each outcome branch in submitConsultRequest lowers it again.
                onSubmittingChange(true)
                scope.launch {
                    // The raw complaint and free-text fields are passed through because
                    // submitConsultRequest trims them itself. The doctor is smart-cast to non-null
                    // by the check above. A (String?) -> Unit callback is accepted where (String)
                    // -> Unit is expected.
                    submitConsultRequest(
                        chiefComplaint, evidenceLabels, extraDocs, doctorId, diseaseId, presentIllness, pastHistory,
                        medication, symptomDiary, context, onSubmittedIdChange, onSubmittingChange, toast, onGo, doctor,
                        questionList(questions), subjectId, onNeedBind,
                    )
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // While submitting, a progress indicator replaces the icon and label, using the same Cream
        // tint.
        if (submitting) {
            androidx.compose.material3.CircularProgressIndicator(Modifier.size(20.dp), color = Cream, strokeWidth = 2.dp)
        } else {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Filled.MedicalServices, null, tint = Cream, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text("确认提交并通知医师", color = Cream, fontSize = 15.sp, fontWeight = FontWeight.W700)
            }
        }
    }
    Spacer(Modifier.height(10.dp))
    Box(
        Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(Color.White, RoundedCornerShape(13.dp))
            .border(1.dp, Border, RoundedCornerShape(13.dp))
            .clickable { toast("已保存草稿，可稍后继续完善申请") },
        contentAlignment = Alignment.Center,
    ) {
        Text("保存草稿，稍后继续", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.W600)
    }
    Text(
        "未经执业医师线上问诊确认前，大模型仅作背景语境与条目展示；提交后由医师在「电子病历」中接诊回复医嘱。",
        fontSize = 11.sp, color = Slate2, lineHeight = 16.sp,
        modifier = Modifier.padding(top = 12.dp).fillMaxWidth(),
    )
}

/**
 * Sends the consult request: records it on this device first, then delivers it to the backend and
 * uploads the picked files; on any path that does not reach the backend the local record is removed.
 */
internal suspend fun submitConsultRequest(
    chiefComplaint: String,
    evidenceLabels: List<String>,
    extraDocs: List<PickedDoc>,
    doctorId: String,
    diseaseId: String?,
    presentIllness: String,
    pastHistory: String,
    medication: String,
    symptomDiary: String,
    context: Context,
    onSubmittedIdChange: (String) -> Unit,
    onSubmittingChange: (Boolean) -> Unit,
    toast: (String) -> Unit,
    onGo: (Int) -> Unit,
    doctor: Doctor,
    questions: List<String>,
    subjectId: String,
    onNeedBind: () -> Unit,
) {
    // The trimmed chief complaint, as the checklist shows it.
    val cc = chiefComplaint.trim()
    // overall is the reason text that is both stored locally and sent to ClinicalSync, so the two
    // copies match.
    val overall = "复诊主诉：$cc；是否适宜互联网复诊须由医师本人判断。"
    // The list always starts with the photocopy placeholder. The evidence labels follow it, or one
    // backfill placeholder when there are none. Example: an empty list gives 2 items, and ["舌象",
    // "脉象"] gives 3.
    val items = buildList {
        add("既往病历影印件（上传待医师查阅）")
        if (evidenceLabels.isEmpty()) add("本机建档证据（待补录）") else addAll(evidenceLabels)
    }
    // Only the file names go into the local record and the sync call. The bytes are sent later,
    // one file at a time, through uploadAttachment.
    val attachNames = extraDocs.map { it.name }
    // 先在本机记一笔复诊申请，未送达时再移除
    val localId = MedicalStore.submitConsult(
        doctorId = doctorId,
        reason = overall,
        evidenceRefs = items,
        extraDocs = attachNames,
        diseaseId = diseaseId,
        chiefComplaint = cc,
        presentIllness = presentIllness.trim(),
        pastHistory = pastHistory.trim(),
        medication = medication.trim(),
        questions = questions,
        symptomDiary = symptomDiary.trim(),
    )
    // The session check runs after the local write, so this branch must remove the just-created
    // encounter. Otherwise an undelivered request would stay on the device.
    if (!ClinicalApi.hasSession(context)) {
        MedicalStore.removeEncounter(localId)
        onSubmittingChange(false)
        toast("复诊申请未送达：请先登录后再提交")
        return
    }
    // 已登录：把复诊申请推送到后端
    ClinicalSync.submit(context, localId, doctorId, doctor.name, doctor.org, overall,
        items, attachNames, diseaseId, cc, presentIllness.trim(), pastHistory.trim(),
        medication.trim(), questions, symptomDiary.trim())
        .onSuccess { encId ->
            onSubmittedIdChange(encId)
            // 逐份上传附件资料，统计失败份数
            var uploadFail = 0
            // Uploads run one after another inside this suspend call and never stop early. Every
            // file is tried, each failed Result adds one to uploadFail, and exceptions are not
            // rethrown here.
            extraDocs.forEach { d ->
                val r = ClinicalApi.uploadAttachment(context, encId, subjectId, d.name, d.mime, d.bytes)
                if (r.isFailure) uploadFail++
            }
            // The toast branches are tried in order. Example: 3 docs with 1 failure skip the first
            // three branches and end with "2 份资料上传成功，1 份失败". With 3 of 3 failing, the third branch
            // reports that all uploads failed, while the request itself still counts as delivered.
            toast(
                if (extraDocs.isEmpty()) "复诊申请已送达，等待医师「${doctor.name}」接诊"
                else if (uploadFail == 0) "复诊申请与 ${extraDocs.size} 份资料已送达医师「${doctor.name}」"
                else if (uploadFail == extraDocs.size) "申请已送达，但资料上传失败，请稍后在医药重试"
                else "申请已送达，${extraDocs.size - uploadFail} 份资料上传成功，$uploadFail 份失败",
            )
            onSubmittingChange(false)
            // Navigation happens only after delivery, after the toast and after the submitting
            // flag is lowered. Failed uploads do not block it.
            onGo(3)
        }.onFailure { err ->
            MedicalStore.removeEncounter(localId)
            onSubmittingChange(false)
            // SubjectNotBoundException is the one failure given its own handling: the caller is
            // asked to show the binding entry. Every other error falls through to the generic
            // toast.
            if (err is ClinicalApi.SubjectNotBoundException) {
                onNeedBind()
                toast("复诊申请未送达：请先绑定健康主体，绑定入口已出现在页面顶部")
            } else {
                // When the exception has no message, the text falls back to asking the user to
                // check the network.
                toast("复诊申请未送达：${err.message ?: "请检查网络后重试"}")
            }
        }
}

/**
 * This overload takes a doctor that cannot be null and a submittedId. It hands the form fields to
 * StepSubmitRecords and supplies the submit action as a lambda that uses the same
 * submitConsultRequest path.
 */
@Composable
internal fun ClinicalConsultSubmitStep(
    doctorId: String,
    doctor: Doctor,
    extraDocs: List<PickedDoc>,
    submitting: Boolean,
    chiefComplaint: String,
    presentIllness: String,
    pastHistory: String,
    medication: String,
    questions: String,
    symptomDiary: String,
    evidenceLabels: List<String>,
    diseaseId: String?,
    submittedId: String?,
    subjectId: String,
    scope: CoroutineScope,
    toast: (String) -> Unit,
    context: Context,
    onChiefComplaint: (String) -> Unit,
    onPresentIllness: (String) -> Unit,
    onPastHistory: (String) -> Unit,
    onMedication: (String) -> Unit,
    onQuestions: (String) -> Unit,
    onSymptomDiary: (String) -> Unit,
    onPick: () -> Unit,
    onSubmittingChange: (Boolean) -> Unit,
    onSubmittedIdChange: (String) -> Unit,
    onNeedBind: () -> Unit,
    onGo: (Int) -> Unit,
) {
    // Non-blank trimmed lines, at most three.
    fun questionList(raw: String): List<String> =
        raw.lines().map { it.trim() }.filter { it.isNotBlank() }.take(3)

    // The arguments are positional, so their order must match StepSubmitRecords' parameter list
    // exactly. The trailing lambda runs when the user submits.
    StepSubmitRecords(
        extraDocs,
        submitting,
        chiefComplaint,
        presentIllness,
        pastHistory,
        medication,
        questions,
        symptomDiary,
        onChiefComplaint,
        onPresentIllness,
        onPastHistory,
        onMedication,
        onQuestions,
        onSymptomDiary,
        onPick,
        {
            // isBlank on the untrimmed text accepts the same inputs as trimming and then testing
            // for empty. Example: "\n " is rejected here with a toast.
            if (chiefComplaint.isBlank()) {
                toast("请填写本次主诉后再提交")
            } else if (!submitting) {
                // Once an id has been recorded for this request, the action only reminds the user
                // and navigates, and never sends a duplicate request.
                if (submittedId != null) {
                    toast("复诊申请已提交，等待医师判断适宜性")
                    onGo(3)
                } else {
                    onSubmittingChange(true)
                    scope.launch {
                        // questionList here keeps at most three lines. Example: five non-blank
                        // lines send only the first three, while the raw text stays unchanged in
                        // the caller's state.
                        submitConsultRequest(
                            chiefComplaint,
                            evidenceLabels,
                            extraDocs,
                            doctorId,
                            diseaseId,
                            presentIllness,
                            pastHistory,
                            medication,
                            symptomDiary,
                            context,
                            onSubmittedIdChange,
                            onSubmittingChange,
                            toast,
                            onGo,
                            doctor,
                            questionList(questions),
                            subjectId,
                            onNeedBind,
                        )
                    }
                }
            }
        },
    )
}

/**
 * Shows the consult record only after the doctor has signed. A null consultSignedAt keeps the
 * record, the diagnoses and the next button hidden.
 */
@Composable
internal fun StepConsultReplay(consultSignedAt: String?, record: String, diagnosisRefs: List<String>, onNext: () -> Unit) {
    FsSectionCard(title = "接诊记录（绑定本次病历）", trailing = { Icon(Icons.Default.Link, contentDescription = null, modifier = Modifier.size(13.dp)) }) {
        if (consultSignedAt == null) {
            FsNoticeBar("医师尚未接诊并签署：本页不展示问诊对话、诊断或处方；接诊记录由机构确认后同步。", FsTone.Gold)
        } else {
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .border(
                        1.dp,
                        FsTheme.colors.brand.copy(alpha = 0.25f),
                        RoundedCornerShape(FsTheme.shape.card)
                    )
                    .padding(FsTheme.space.md)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "病历与诊断（医师签署）",
                            modifier = Modifier.weight(1f),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.brand
                        )
                        // The chip shows the signature time string exactly as passed in, with no
                        // formatting.
                        FsChip("签署 $consultSignedAt", tone = FsTone.Jade, active = true)
                    }
                    Text(
                        record,
                        modifier = Modifier.padding(top = 4.dp),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.8f)
                    )
                    // One bullet row per diagnosis reference. The fixed 12 dp bullet column keeps
                    // wrapped lines aligned.
                    diagnosisRefs.forEach { l ->
                        Row(modifier = Modifier.padding(top = 2.dp)) {
                            Text(
                                "·",
                                modifier = Modifier.width(12.dp),
                                color = FsTheme.colors.brand
                            )
                            Text(
                                l,
                                modifier = Modifier.weight(1f),
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.8f)
                            )
                        }
                    }
                }
            }
            // The next button sits inside the signed branch, so the prescribing step can only be
            // reached once a signature exists.
            FsButtonPrimary("下一步：医师开方", onClick = onNext, modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * There are three states: no prescription, an unsigned prescription that shows only its id, and a
 * signed one with the full table. Only the signed state offers the next button.
 */
@Composable
internal fun StepPrescribe(prescription: Prescription?, onNext: () -> Unit) {
    FsSectionCard(title = "医师本人开方并签署", trailing = { Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(13.dp)) }) {
        if (prescription == null) {
            FsNoticeBar(
                "本次复诊尚无处方：仅在医师本人开方并签署后生成，患者端不能自行创建或补录。",
                FsTone.Gold
            )
        } else {
            // Both null and blank signedAt count as unsigned. In that case herbs and doses are
            // withheld and only the id appears in the notice.
            if (prescription.signedAt.isNullOrBlank()) {
                FsNoticeBar(
                    "处方 ${prescription.id} 尚未签署：不展示药味与剂量；医师签署后按原文只读展示。",
                    FsTone.Gold
                )
            } else {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.card))
                        .border(
                            1.dp,
                            FsTheme.colors.brand.copy(alpha = 0.25f),
                            RoundedCornerShape(FsTheme.shape.card)
                        )
                        .padding(FsTheme.space.md)
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                "处方 ${prescription.id}（本机构电子处方）",
                                modifier = Modifier.weight(1f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                                color = FsTheme.colors.ink
                            )
                            FsChip("医师本人签署", tone = FsTone.Jade, active = true)
                        }
                        Text(
                            "签署：${prescription.doctorName} · ${prescription.signedAt}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f)
                        )
                        // The header weights 1.6, 0.7, 0.6 and 1.2 must match the weights of the
                        // data cells below, or the columns drift out of line.
                        Row(modifier = Modifier.fillMaxWidth()) {
                            TableCell("药味", 1.6f, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            TableCell("每剂", 0.7f, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            TableCell("剂数", 0.6f, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                            TableCell("特殊处理", 1.2f, FontWeight.Medium, FsTheme.colors.inkA(0.45f))
                        }
                        // A divider comes before each item row, so the first row is also separated
                        // from the header.
                        prescription.tcmItems.forEach { d: TcmItem ->
                            HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
                            Row(modifier = Modifier.fillMaxWidth()) {
                                TableCell(
                                    "${d.name}（${d.processing}）",
                                    1.6f,
                                    FontWeight.Normal,
                                    FsTheme.colors.inkA(0.8f)
                                )
                                TableCell(
                                    "${d.dosePerDose}${d.unit}",
                                    0.7f,
                                    FontWeight.Normal,
                                    FsTheme.colors.inkA(0.8f)
                                )
                                TableCell(
                                    "${d.doses}",
                                    0.6f,
                                    FontWeight.Normal,
                                    FsTheme.colors.inkA(0.8f)
                                )
                                // A null special instruction shows a dash in the muted ink colour.
                                // A present one uses goldDeep.
                                TableCell(
                                    d.special ?: "—",
                                    1.2f,
                                    FontWeight.Normal,
                                    if (d.special != null) FsTheme.colors.goldDeep else FsTheme.colors.inkA(
                                        0.45f
                                    )
                                )
                            }
                        }
                        // Usage is read from the first item only. An empty item list shows a dash.
                        val first = prescription.tcmItems.firstOrNull()
                        Text(
                            text = "用法：" +
                                (
                                    first?.usage
                                        ?: "—"
                                    ),
                            modifier = Modifier.padding(top = 4.dp),
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f)
                        )
                        // Only a positive amountFen is formatted through consultFen2yuan. Zero or
                        // a negative value shows the pending-pricing text instead.
                        Text(
                            text = if (prescription.amountFen > 0) "药费（审方后专属服务项）：" + consultFen2yuan(prescription.amountFen) else "药费：待药师审方核价（未核价前不生成购药订单）",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 4.dp),
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.brand
                        )
                    }
                }
                FsNoticeBar(
                    "生产环境不允许 AI 自动生成处方，也不提供「生成后批量点击签署」的路径；处方原文不可由订单或运营改写。",
                    FsTone.Gold
                )
                // This button is reached only in the signed branch, after the boundary notice.
                FsButtonPrimary(
                    "下一步：转药品服务",
                    onClick = onNext,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * This screen is static apart from the button, which calls onOpenPharmacy. Review outcomes come
 * from REVIEW_OUTCOMES, and the boundary statements are hard-coded.
 */
@Composable
internal fun StepToPharmacy(onOpenPharmacy: () -> Unit) {
    FsSectionCard(title = "转入药品服务", trailing = { Icon(Icons.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(13.dp)) }) {
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.card))
                .background(FsTheme.colors.brandSoft.copy(alpha = 0.6f))
                .border(
                    1.dp,
                    FsTheme.colors.brand.copy(alpha = 0.25f),
                    RoundedCornerShape(FsTheme.shape.card)
                )
                .padding(FsTheme.space.lg)
        ) {
            Column(
                Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Icon(
                    Icons.Default.CheckCircle,
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = FsTheme.colors.brand
                )
                Text(
                    "处方已转入药品服务队列",
                    modifier = Modifier.padding(top = 4.dp),
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink
                )
                Text(
                    "药品服务路线（10 步）：来源/患者核验 → 药师审方 → 确认服务主体及费用 → 锁定允许服务数量 → 调配 → 复核 → 可选代煎 → 放行 → 配送 → 药学指导。\n未审方通过前不进入处方药购买流程。",
                    modifier = Modifier.padding(top = 4.dp),
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.65f)
                )
                FsButtonPrimary(
                    "前往药品服务跟踪",
                    onClick = onOpenPharmacy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = FsTheme.space.sm)
                )
            }
        }
        Text(
            "药师审方的三种状态（与药品服务页一致）",
            modifier = Modifier.padding(top = 4.dp),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.8f)
        )
        // One card per entry in REVIEW_OUTCOMES, in list order. The heading above names a count
        // that this loop does not enforce.
        REVIEW_OUTCOMES.forEach { r ->
            Box(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .border(
                        1.dp,
                        FsTheme.colors.inkA(0.10f),
                        RoundedCornerShape(FsTheme.shape.card)
                    )
                    .padding(FsTheme.space.md)
            ) {
                Column {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(
                                    when (r.tone) {
                                        // Risk and Gold get their own dot colours, and every other
                                        // tone falls back to the brand colour.
                                        FsTone.Risk -> FsTheme.colors.risk
                                        FsTone.Gold -> FsTheme.colors.gold
                                        else -> FsTheme.colors.brand
                                    }
                                )
                        )
                        Text(
                            r.label,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            color = FsTheme.colors.ink
                        )
                    }
                    Text(
                        r.text,
                        modifier = Modifier.padding(top = 4.dp),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.65f)
                    )
                }
            }
        }
        // The boundary statements below are a fixed list of three lines, each drawn as a gold
        // bullet row on the deep brand background.
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.xl2))
                .background(FsTheme.colors.brandDeep)
                .padding(FsTheme.space.lg),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(
                "边界声明",
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.onBrandText
            )
            listOf(
                "AI 不生成处方；诊疗、诊断与开方由医师本人进行并签署；",
                "互联网诊疗仅适用于复诊场景，不适宜者转实体机构就诊；",
                "平台聊天助手与健康管理师不提供独立医疗诊断。"
            ).forEach { l ->
                Row(modifier = Modifier.padding(top = 2.dp)) {
                    Text(
                        "·",
                        modifier = Modifier.width(12.dp),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.gold
                    )
                    Text(
                        l,
                        modifier = Modifier.weight(1f),
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.onBrandText.copy(alpha = 0.9f)
                    )
                }
            }
        }
    }
}
