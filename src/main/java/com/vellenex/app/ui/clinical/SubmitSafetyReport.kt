package com.vellenex.app.ui.clinical

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiError
import com.vellenex.app.api.CreateSafetyReportRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.support.SafetyReportStore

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
        type,
        severity,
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
