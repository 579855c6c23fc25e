/*
 * Runs a follow-up online consultation as a screen with numbered steps: choosing a doctor,
 * identity and authorisation, submitting case material, eligibility review, the follow-up record,
 * the prescription and finally the pharmacy. All draft and progress state is held here in
 * remembered variables and handed to the step composables together with setter lambdas, so the
 * steps share one source of truth. Medical, journey, subject and feature-flag stores are collected
 * as state, and effects keyed on the subject and on the encounter's signing time reload sync data,
 * subject binding, supplement requests, care threads and saved outcomes. When the rail gate is
 * closed, only a notice is rendered.
 */
package com.vellenex.app.ui.clinical

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalSync
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.mock.ConsultStatus
import com.vellenex.app.data.mock.Eligibility
import com.vellenex.app.data.mock.MockMedical
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.tcm.DiseaseFocusStore
import com.vellenex.app.domain.care.OpsFeatureFlags
import com.vellenex.app.domain.care.PurchaseRail
import com.vellenex.app.domain.care.RailGate
import com.vellenex.app.ui.prescriptions.FsMedicalFoundationNotice
import com.vellenex.app.ui.shared.RailClosedNotice
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * onNavigate receives route strings such as "app/family" and "app/clinical/pharmacy"; its default
 * ignores them, so those buttons do nothing unless a handler is supplied.
 */
@Composable
fun ClinicalConsultScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit = {},
) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    // 问诊流程：0 选医生 -> 1 实名与授权 -> 2 提交资料 -> 3 资格审核 -> 4 随访记录 -> 5 处方 -> 之后 药房
    var step by rememberSaveable { mutableStateOf(0) }
    // maxStep is raised only by goTo, while the intro section's jump callback sets step directly,
    // so moving back keeps the furthest step. For example, goTo(3) followed by a jump to 1 leaves
    // maxStep at 3.
    var maxStep by rememberSaveable { mutableStateOf(0) }
    // 跳到指定步骤，同时记录到达过的最远步骤
    val goTo: (Int) -> Unit = { target ->
        step = target
        if (target > maxStep) maxStep = target
    }

    // 候选医生来自模拟数据
    val doctors = MockMedical.doctors

    // 接诊医生，默认选第一位
    var doctorId by rememberSaveable { mutableStateOf(doctors.first().id) }
    // These consent flags are saveable, so they survive rotation; nothing in this function resets
    // them when the subject changes.
    var identityChecked by rememberSaveable { mutableStateOf(false) }
    var authChecked by rememberSaveable { mutableStateOf(false) }
    var agreedPrivacy by rememberSaveable { mutableStateOf(false) }
    // submittedId stays null until step 2 reports a submission; it is the key used below to find
    // the encounter, prescription, outcome and active care thread.
    var submittedId by rememberSaveable { mutableStateOf<String?>(null) }
    var needBind by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so it resets on recreation; it blocks a second manual bind while one is
    // running.
    var bindInProgress by remember { mutableStateOf(false) }

    // 外部跳转带入的问诊 id（只取一次）
    val focusConsultId = remember { ClinicalFocus.consumeConsult() }

    // Unlike the text drafts, verification and picked files use plain remember and are lost on
    // configuration change.
    var verified by remember { mutableStateOf(false) }
    // 选中的材料（文件名, MIME, 字节）
    var pickedDocs by remember { mutableStateOf(listOf<PickedDoc>()) }

    // 问诊资料草稿
    var complaint by rememberSaveable { mutableStateOf("") }
    var history by rememberSaveable { mutableStateOf("") }
    var medications by rememberSaveable { mutableStateOf("") }
    var allergies by rememberSaveable { mutableStateOf("") }
    var lastVisit by rememberSaveable { mutableStateOf("") }
    var extraNote by rememberSaveable { mutableStateOf("") }
    // Server-side lists and the outcome are not saveable; the effects below refill them.
    var supplementRequests by remember { mutableStateOf<List<ClinicalApi.RemoteSupplementRequest>>(emptyList()) }
    var outcome by remember { mutableStateOf<ClinicalApi.RemoteOutcome?>(null) }
    // The score starts at 4 and is overwritten once a saved outcome is loaded.
    var outcomeScore by rememberSaveable { mutableIntStateOf(4) }
    var outcomeNote by rememberSaveable { mutableStateOf("") }
    var adverse by rememberSaveable { mutableStateOf(false) }
    var adverseDetail by rememberSaveable { mutableStateOf("") }
    var redFlag by rememberSaveable { mutableStateOf(false) }
    var savingOutcome by remember { mutableStateOf(false) }
    var careThreads by remember { mutableStateOf<List<ClinicalApi.RemoteCareThread>>(emptyList()) }
    var replyDraft by rememberSaveable { mutableStateOf("") }
    var sendingReply by remember { mutableStateOf(false) }

    // Falls back to the first doctor when the saved id no longer matches any entry in the list.
    val doctor = doctors.firstOrNull { it.id == doctorId } ?: doctors.first()

    val encounters by MedicalStore.encounters.collectAsState()
    val prescriptions by MedicalStore.prescriptions.collectAsState()

    val context = LocalContext.current

    // 当前服务对象与通道开关
    val subjectId by SubjectSession.currentId.collectAsState()
    val flags by OpsFeatureFlags.state.collectAsState()
    // The gate check reruns only when the flags object changes.
    val allowed = remember(flags) { RailGate.check(PurchaseRail.IHospital, flags).allowed }
    // Uses the current subject's profile when no profile exists for this id.
    val profile = remember(subjectId) { SubjectSession.profileOf(subjectId) ?: SubjectSession.current }

    // 本地健康档：从所选对象的体征旅程中汇总已采集证据名
    val journey by JourneyStore.state.collectAsState()
    // Only evidence for the selected subject whose status is Available contributes labels; this
    // runs on every recomposition.
    val evidenceLabels = journey.evidence
        .filter { it.subjectId == subjectId && it.status == EvidenceStatus.Available }
        .map { it.label }
    val focusDiseaseIds by DiseaseFocusStore.ids.collectAsState()

    // 系统文件选择：仅接受图片 / PDF / 文本，单个文件不超过 1.5MB
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        runCatching {
            val resolver = context.contentResolver
            // A missing type becomes octet-stream, which the check below rejects; lowercasing with
            // Locale.ROOT lets "Image/PNG" pass as "image/png".
            val mime = (resolver.getType(uri) ?: "application/octet-stream").lowercase(Locale.ROOT)
            if (!mime.startsWith("image/") && mime != "application/pdf" && mime != "text/plain") {
                toast("仅支持图片 / PDF / 文本资料")
                return@runCatching
            }
            var name = "补充资料"
            // "_display_name" is the standard openable display-name column; the default name stays
            // when the cursor is null, empty or yields a blank value.
            resolver.query(uri, arrayOf("_display_name"), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    name = cursor.getString(0)?.takeIf { it.isNotBlank() } ?: name
                }
            }
            // The whole file is read into memory before the size check; a null stream becomes an
            // empty array and is reported as a read failure.
            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
            when {
                bytes.isEmpty() -> toast("文件读取失败，请重试")
                // The limit is strict: 1,500,000 bytes is accepted and 1,500,001 is rejected.
                bytes.size > 1_500_000 -> toast("文件超过 1.5MB，请压缩后重试")
                else -> {
                    // A new list is assigned so Compose sees the change; picking the same file
                    // twice adds two entries.
                    pickedDocs = pickedDocs + PickedDoc(name, mime, bytes)
                    toast("已添加「$name」，提交后上传并共享给医师")
                }
            }
        }.onFailure { toast("读取文件失败：" + (it.message ?: "请重试")) }
    }

    // 切换服务对象时：同步、绑定主体，拉取补充资料请求与随访会话，并把当前会话标记已读
    LaunchedEffect(subjectId) {
        ClinicalSync.refresh(context, subjectId)
        // Binding is attempted only with a session; without one, needBind keeps its previous
        // value.
        if (ClinicalApi.hasSession(context)) {
            bindInProgress = true
            val bind = ClinicalApi.bindSubject(context, subjectId)
            bindInProgress = false
            // A failed bind sets needBind, which stops the doctor step from moving on until
            // binding succeeds.
            needBind = bind.isFailure
            if (bind.isSuccess) needBind = false
        }
        // A failed fetch leaves the existing list in place, because only success assigns it.
        ClinicalApi.supplementRequests(context, subjectId).onSuccess { supplementRequests = it }
        val threads = ClinicalApi.careThreads(context, subjectId).getOrElse { emptyList() }
        careThreads = threads
        // submittedId is read when the effect starts and is not a key, so a later submission does
        // not rerun this selection.
        val active = threads.firstOrNull { it.encounterId == submittedId } ?: threads.firstOrNull()
        if (active != null) {
            ClinicalApi.markCareThreadRead(context, subjectId, active.threadId)
            // The threads are fetched again after marking one read so that read state is
            // refreshed; if that fetch fails, the first list is kept.
            careThreads = ClinicalApi.careThreads(context, subjectId).getOrElse { threads }
        }
    }

    // 当前提交问诊的资格判定
    val encounter = encounters.firstOrNull { it.id == submittedId }
    val eligibility = encounter?.eligibility
    // Eligible maps to 1, ReferredPhysical to 2, no encounter or no eligibility to -1, and any
    // other value to 0; both 0 and -1 become "pending" below.
    val eligibilityKey = when (eligibility) {
        Eligibility.Eligible -> 1
        Eligibility.ReferredPhysical -> 2
        null -> -1
        else -> 0
    }
    val eligibilityText = when (eligibilityKey) { 1 -> "eligible"; 2 -> "referred_physical"; else -> "pending" }
    // 仅已签发的问诊才可填写随访结果
    val signedEncounter = encounter?.takeIf { it.signedAt != null }
    // Stays null until a prescription with the submitted encounter's id appears in the store.
    val prescription = prescriptions.firstOrNull { it.encounterId == submittedId }
    val pendingSupplements = supplementRequests.filter { it.status == "pending" }

    // 问诊已签发后拉取已有的随访结果
    LaunchedEffect(submittedId, signedEncounter?.signedAt) {
        val id = submittedId ?: return@LaunchedEffect
        if (signedEncounter?.signedAt == null) return@LaunchedEffect
        // A failed or empty fetch leaves the local drafts alone; a successful one overwrites every
        // editable outcome field.
        val got = ClinicalApi.outcome(context, subjectId, id).getOrNull() ?: return@LaunchedEffect
        outcome = got
        outcomeScore = got.outcomeScore; outcomeNote = got.outcomeNote
        adverse = got.adverseReaction; adverseDetail = got.adverseDetail
        redFlag = got.redFlag
    }

    var focusApplied by remember { mutableStateOf(false) }

    // 带入的问诊已提交时直接进入第 3 步（只应用一次）
    LaunchedEffect(focusConsultId, encounters) {
        if (!focusApplied && focusConsultId != null) {
            val ec = encounters.firstOrNull { it.id == focusConsultId && it.status == ConsultStatus.Submitted }
            if (ec != null) { submittedId = ec.id; if (maxStep < 3) maxStep = 3; step = 3; focusApplied = true }
        }
    }

    FsScaffold(topBar = {
        FsHeroCard(true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(38.dp)
                        .clip(CircleShape)
                        .background(FsTheme.colors.onBrandText.copy(alpha = 0.045f))
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "返回医药",
                        modifier = Modifier.size(19.dp),
                        tint = FsTheme.colors.onBrandText.copy(alpha = 0.7f),
                    )
                }
                Spacer(Modifier.width(FsTheme.space.sm))
                Text(
                    text = "医药",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                )
            }
            Text(
                text = "互联网复诊",
                style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                color = FsTheme.colors.onBrandText,
            )
            // The label index is clamped, so a step past the last entry reuses the last label
            // while the counter still shows step + 1.
            Text(text = doctor.org + " · 第 ${step + 1}/${STEPS.size} 步：" + STEPS[step.coerceIn(0, STEPS.size - 1)], style = FsTheme.type.captionXs, color = FsTheme.colors.onBrandText.copy(alpha = 0.62f))
        }
        FsNavChrome("app/clinical/consult", title = "互联网复诊")
    }) {
        // The closed-rail notice is always placed, before the allowed check.
        RailClosedNotice(PurchaseRail.IHospital)

        // 通道关闭时只提示，不展示流程
        if (!allowed) {
            Text(
                text = "通道关闭期间可改约实体门诊；已提交的复诊记录仍可在医药查看。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.55f),
            )
            // Returning from the scaffold content skips the intro, the steps and both trailing
            // notices.
            return@FsScaffold
        }

        ClinicalConsultIntroSection(
            focusApplied,
            needBind,
            bindInProgress,
            step,
            maxStep,
            {
                // A manual retry of the binding; on failure the error message is shown as a toast,
                // and on success needBind clears.
                if (!bindInProgress) {
                    bindInProgress = true
                    scope.launch {
                        val bind = ClinicalApi.bindSubject(context, subjectId)
                        bindInProgress = false
                        needBind = bind.isFailure
                        bind.exceptionOrNull()?.message?.let(toast)
                    }
                }
            },
            { onNavigate("app/family") },
            { step = it },
        )

        when (step) {
            // Picking an offline doctor is refused, while an id not found in the list is accepted;
            // continuing checks for a missing doctor, then availability, then binding, in that
            // order.
            0 -> StepChooseDoctor(
                doctors,
                doctorId,
                { id ->
                    val pick = doctors.firstOrNull { it.id == id }
                    when {
                        pick != null && !pick.online -> toast("该医师今日休息，请选择「今日可约」医师")
                        else -> doctorId = id
                    }
                },
                {
                    val pick = doctors.firstOrNull { it.id == doctorId }
                    when {
                        pick == null -> toast("请选择接诊医师")
                        !pick.online -> toast("请选择今日可约的医师后再继续")
                        needBind -> toast("请先绑定健康主体，再进入实名与授权")
                        else -> goTo(1)
                    }
                },
            )
            // Continuing from verification calls goTo(2) directly; any checks on the flags are
            // left to StepVerify.
            1 -> StepVerify(
                profile.name,
                profile.detailLabel,
                profile.relationLabel,
                identityChecked,
                authChecked,
                { identityChecked = it },
                { authChecked = it },
                { goTo(2) },
                subjectId,
                agreedPrivacy,
                { agreedPrivacy = it },
            )
            // The disease id is passed only when exactly one focus disease is set; none or several
            // pass null.
            2 -> ClinicalConsultSubmitStep(
                doctorId,
                doctor,
                pickedDocs,
                verified,
                complaint,
                history,
                medications,
                allergies,
                lastVisit,
                extraNote,
                evidenceLabels,
                focusDiseaseIds.singleOrNull(),
                submittedId,
                subjectId,
                scope,
                toast,
                context,
                { complaint = it },
                { history = it },
                { medications = it },
                { allergies = it },
                { lastVisit = it },
                { extraNote = it },
                { launcher.launch("*/*") },
                { verified = it },
                { submittedId = it },
                { needBind = true },
                goTo,
            )
            // The eligibility step gets the full supplement list and its setter so it can replace
            // it after responding, plus the pending subset for display.
            3 -> ClinicalConsultEligibilityStep(
                pendingSupplements,
                supplementRequests,
                { supplementRequests = it },
                scope,
                context,
                subjectId,
                toast,
                eligibilityText,
                submittedId,
                encounter,
                { goTo(4) },
                onNavigate,
            )
            4 -> ClinicalConsultRecordStep(
                signedEncounter,
                submittedId,
                outcome,
                outcomeScore,
                outcomeNote,
                adverse,
                adverseDetail,
                redFlag,
                savingOutcome,
                careThreads,
                replyDraft,
                sendingReply,
                scope,
                context,
                subjectId,
                toast,
                { outcome = it },
                { outcomeScore = it },
                { outcomeNote = it },
                { adverse = it },
                { adverseDetail = it },
                { redFlag = it },
                { savingOutcome = it },
                { careThreads = it },
                { replyDraft = it },
                { sendingReply = it },
                { goTo(5) },
                onNavigate,
            )
            // Step 5 shows the prescription, which may be null; any step from 6 up shows the
            // pharmacy hand-off.
            5 -> StepPrescribe(prescription, { goTo(6) })
            else -> StepToPharmacy({ onNavigate("app/clinical/pharmacy") })
        }

        FsMedicalFoundationNotice()

        // The organisation line comes from the selected doctor, so it follows the current choice.
        FsNoticeBar(
            doctor.org + "\n互联网诊疗仅适用于复诊场景；就诊收费、医疗凭证与医疗投诉归机构业务。",
            FsTone.Jade,
        )
    }
}
