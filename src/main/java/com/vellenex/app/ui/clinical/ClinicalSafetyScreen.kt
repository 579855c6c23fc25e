package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.CreateSafetyReportRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.medical.MedicalStore
import com.vellenex.app.data.support.SafetyReportStore
import kotlinx.coroutines.launch

/**
 * 用药安全 / 不良事件报告（app/clinical/safety）。表单状态都在本页，
 * [ClinicalSafetyReportFormSection] 只负责展示与回传；提交后显示案件号。
 */
@Composable
fun ClinicalSafetyScreen(onBack: () -> Unit) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val coroutineScope = rememberCoroutineScope()
    val subjectIdState = SubjectSession.currentId.collectAsState()
    val prescriptions = MedicalStore.prescriptions.collectAsState()
    val reportScope = remember { mutableStateOf("drug") }
    val typeState = remember { mutableStateOf<String?>(REPORT_TYPES.first()) }
    val severityState = remember { mutableStateOf<String?>(null) }
    val clinicIdState = remember { mutableStateOf("") }
    val occurredAtState = remember { mutableStateOf("") }
    val rxIdState = remember { mutableStateOf("") }
    val currentStateState = remember { mutableStateOf<String?>(null) }
    val impactsState = remember { mutableStateOf<Set<String>>(emptySet()) }
    val descState = remember { mutableStateOf("") }
    val caseNoState = remember { mutableStateOf<String?>(null) }
    val submittingState = remember { mutableStateOf(false) }
    // A report needs a type, a severity and a description before it can be sent.
    val canSubmit = !submittingState.value && typeState.value != null &&
        severityState.value != null && descState.value.isNotBlank()

    FsScaffold(title = "用药安全", onBack = onBack) {
        FsNoticeBar("如出现呼吸困难、胸痛、意识改变等紧急情况，请立即拨打 120 或前往急诊。", FsTone.Risk)
        ClinicalSafetyReportFormSection(
            scope = reportScope.value,
            onScopeChange = { reportScope.value = it },
            type = typeState.value.orEmpty(),
            onTypeChange = { typeState.value = it },
            severity = severityState.value.orEmpty(),
            onSeverityChange = { severityState.value = it },
            clinicId = clinicIdState.value,
            onClinicIdChange = { clinicIdState.value = it },
            occurredAt = occurredAtState.value,
            onOccurredAtChange = { occurredAtState.value = it },
            rxId = rxIdState.value,
            onRxIdChange = { rxIdState.value = it },
            currentState = currentStateState.value.orEmpty(),
            onCurrentStateChange = { currentStateState.value = it },
            impacts = impactsState.value,
            onImpactsChange = { impactsState.value = it },
            desc = descState.value,
            onDescChange = { descState.value = it },
            submissionId = caseNoState.value,
            isSubmitting = submittingState.value,
            canSubmit = canSubmit,
            subjectId = subjectIdState.value,
            prescriptions = prescriptions.value,
            onSubmit = {
                submittingState.value = true
                coroutineScope.launch {
                    submitSafetyReport(
                        locator, reportScope.value, subjectIdState, typeState, severityState,
                        occurredAtState, descState, currentStateState, impactsState, clinicIdState,
                        rxIdState, toast, caseNoState, submittingState,
                    )
                }
            },
        )
    }
}

private suspend fun submitSafetyReport(
    locator: ServiceLocator,
    reportScope: String,
    subjectIdState: State<String>,
    typeState: MutableState<String?>,
    severityState: MutableState<String?>,
    occurredAtState: MutableState<String>,
    descState: MutableState<String>,
    currentStateState: MutableState<String?>,
    impactsState: MutableState<Set<String>>,
    clinicIdState: MutableState<String>,
    rxIdState: MutableState<String>,
    toast: (String) -> Unit,
    caseNoState: MutableState<String?>,
    submittingState: MutableState<Boolean>,
) {
    val api: VellenexApi = locator.api
    // Each state is read once, so edits made while the request is in flight do not change what is
    // sent.
    val subjectId: String = subjectIdState.value
    val type: String? = typeState.value
    val severity: String? = severityState.value
    // A blank time is sent as null. desc is trimmed but may still be empty.
    val occurredAt: String? = occurredAtState.value.trim().takeIf { it.isNotBlank() }
    val desc: String = descState.value.trim()
    val currentState: String? = currentStateState.value
    // An empty set becomes null; otherwise items join in iteration order, e.g. {"a", "b"} gives
    // "a、b".
    val impacts: String? = impactsState.value.takeIf { it.isNotEmpty() }?.joinToString("、")
    // Clinic reports carry a clinic id, all others a prescription id.
    val clinicId = if (reportScope == "clinic") clinicIdState.value.takeIf { it.isNotBlank() } else null
    // A blank id is sent as null.
    val rxId = if (reportScope == "clinic") null else rxIdState.value.takeIf { it.isNotBlank() }
    val request: CreateSafetyReportRequest = CreateSafetyReportRequest(
        subjectId,
        reportScope,
        type.orEmpty(),
        severity ?: "moderate",
        occurredAt,
        desc,
        currentState,
        impacts,
        clinicId,
        rxId,
    )
    // Success clears only the description and impacts. Only an ApiError coded UNAUTHORIZED gets
    // the log-in-again message.
    SafetyReportStore.submit(api, request).fold(
        onSuccess = { resp ->
            caseNoState.value = resp.reportId
            descState.value = ""
            impactsState.value = emptySet()
            val msg =
                if (reportScope == "clinic") "诊所治疗不良事件已提交：进入医疗安全事件流程，与普通售后分离" else "安全报告已提交：进入药品服务处理队列"
            toast(msg)
        },
        onFailure = { err ->
            val msg =
                if ((err as? ApiError)?.code == "UNAUTHORIZED") "登录已过期，请重新登录后提交" else "提交失败：${err.message ?: "请稍后重试"}"
            toast(msg)
        })
    // Reached after both outcomes.
    submittingState.value = false
}
