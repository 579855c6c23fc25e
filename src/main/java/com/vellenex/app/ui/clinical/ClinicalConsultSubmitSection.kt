package com.vellenex.app.ui.clinical

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MedicalServices
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.Doctor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 复诊申请确认提交页 */
@Composable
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
    // This only picks the button colour. The tap handler is gated by submitting alone, so it
    // repeats the chief-complaint and doctor checks itself.
    val canSubmit = doctor != null && cc.isNotEmpty() && !submitting
    // The wording switches on whether any extra files are attached and includes their count.
    val notify = if (extraDocs.isEmpty()) "将推送「健康档案」与「复诊申请」" else "将推送复诊与 ${extraDocs.size} 份资料给医师"

    Text("确认提交", fontSize = 20.sp, fontWeight = FontWeight.W700, color = Ink)
    Text(
        "$notify。互联网复诊是否适宜仅由执业医师本人判断。",
        fontSize = 13.sp,
        color = Slate,
        lineHeight = 18.sp,
        modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
    )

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
            // A null doctor still renders the checklist, but submission is refused in the tap
            // handler.
            Text(
                if (doctor != null) "◎ 已选医师：「${doctor.name}」· ${doctor.org}"
                else "△ 未选定医师（请返回医师详情选择）",
                fontSize = 14.sp, color = Ink, fontWeight = FontWeight.W600,
            )
            Text("○ 主诉：「$cc」", fontSize = 14.sp, color = Slate, modifier = Modifier.padding(top = 6.dp))
            if (presentIllness.isNotBlank()) {
                Text("○ 现病史补充已填写", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 4.dp))
            }
            if (pastHistory.isNotBlank()) {
                // This counts history entries split on 、 and ，, skipping blanks. For example,
                // "高血压、糖尿病，" counts as 2.
                Text("○ 既往有 ${pastHistory.split('、', '，').count { it.isNotBlank() }} 项病史", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            // Blank and whitespace-only lines are not counted. The same list is sent as the
            // questions on submit.
            if (questionList(questions).isNotEmpty()) {
                Text("○ 咨询问题 ${questionList(questions).size} 条", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            if (medication.isNotBlank()) {
                Text("○ 当前用药/过敏史已填写", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            if (symptomDiary.isNotBlank()) {
                Text("○ 症状日记已记录", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            evidenceLabels.forEach { label ->
                Text("○ 证据：$label", fontSize = 13.sp, color = Slate, modifier = Modifier.padding(top = 2.dp))
            }
            // With no files, the checklist warns that the doctor will see only the chief
            // complaint.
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
                        // List minus removes only the first element equal to doc.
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
    Box(
        Modifier
            .fillMaxWidth()
            .height(50.dp)
            .background(if (canSubmit) Pri else PriSoft, RoundedCornerShape(13.dp))
            .clickable(enabled = !submitting) {
                // These checks run in this order, so with both missing the user is asked for the
                // chief complaint first.
                if (cc.isEmpty()) { toast("请先填写主诉"); return@clickable }
                if (doctor == null) { toast("请先返回医师列表选择主治医师"); return@clickable }
                // This is set before the coroutine starts, so after recomposition the button
                // ignores further taps until a result path resets it.
                onSubmittingChange(true)
                scope.launch {
                    // This shadows the outer cc and gives the same trimmed text.
                    val cc = chiefComplaint.trim()
                    val overall = "复诊主诉：$cc；是否适宜互联网复诊须由医师本人判断。"
                    // The photocopy placeholder always comes first. With no evidence labels, one
                    // placeholder follows it, so there are 2 items; otherwise the labels follow it
                    // in their given order.
                    val items = buildList {
                        add("既往病历影印件（上传待医师查阅）")
                        if (evidenceLabels.isEmpty()) add("本机建档证据（待补录）") else addAll(evidenceLabels)
                    }
                    val attachNames = extraDocs.map { it.name }
                    // 先在本机记一笔复诊申请，未送达时再移除
                    val localId = MedicalStore.submitConsult(
                        doctorId = doctorId,
                        advice = overall,
                        evidenceItems = items,
                        attachments = attachNames,
                        diseaseId = diseaseId,
                        chiefComplaint = cc,
                        presentIllness = presentIllness.trim(),
                        pastHistory = pastHistory.trim(),
                        medication = medication.trim(),
                        questions = questionList(questions),
                        symptomDiary = symptomDiary.trim(),
                    )
                    // The local record is written before the session check. Every path that does
                    // not reach the backend removes it again, so only delivered requests stay
                    // stored.
                    if (!ClinicalApi.hasSession(context)) {
                        MedicalStore.removeEncounter(localId)
                        onSubmittingChange(false)
                        toast("复诊申请未送达：请先登录后再提交")
                        return@launch
                    }
                    // 已登录：把复诊申请推送到后端
                    ClinicalSync.submit(context, localId, doctorId, doctor.name, doctor.org, overall,
                        items, attachNames, diseaseId, cc, presentIllness.trim(), pastHistory.trim(),
                        medication.trim(), questionList(questions), symptomDiary.trim())
                        .onSuccess { encId ->
                            onSubmittedIdChange(encId)
                            // 逐份上传附件资料，统计失败份数
                            var uploadFail = 0
                            // Uploads run one at a time against the returned encounter id. A
                            // failed file is counted and the loop goes on; the request stays
                            // delivered even if every file fails.
                            extraDocs.forEach { d ->
                                val r = ClinicalApi.uploadAttachment(context, encId, subjectId, d.name, d.mime, d.bytes)
                                if (r.isFailure) uploadFail++
                            }
                            // For example, with 3 files and 1 failure the message reports 2
                            // succeeded and 1 failed. With 0 files, the upload count is not
                            // mentioned.
                            toast(
                                if (extraDocs.isEmpty()) "复诊申请已送达，等待医师「${doctor.name}」接诊"
                                else if (uploadFail == 0) "复诊申请与 ${extraDocs.size} 份资料已送达医师「${doctor.name}」"
                                else if (uploadFail == extraDocs.size) "申请已送达，但资料上传失败，请稍后在医药重试"
                                else "申请已送达，${extraDocs.size - uploadFail} 份资料上传成功，$uploadFail 份失败",
                            )
                            // This is only reset after all uploads finish, so the spinner covers
                            // the whole upload loop.
                            onSubmittingChange(false)
                            onGo(3)
                        }.onFailure { err ->
                            MedicalStore.removeEncounter(localId)
                            onSubmittingChange(false)
                            // Only this exception type triggers onNeedBind. Every other failure
                            // shows its message, or a network hint when the message is null.
                            if (err is ClinicalApi.SubjectNotBoundException) {
                                onNeedBind()
                                toast("复诊申请未送达：请先绑定健康主体，绑定入口已出现在页面顶部")
                            } else {
                                toast("复诊申请未送达：${err.message ?: "请检查网络后重试"}")
                            }
                        }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // The spinner replaces the label for as long as submitting is true.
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
