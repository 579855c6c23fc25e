/*
 * Submits one supplement request by its id. On success it maps over the list snapshot passed in by
 * the caller and hands the new list to the callback. It must run inside a coroutine.
 */
package com.vellenex.app.ui.clinical

import android.content.Context
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.data.clinical.ClinicalApi.RemoteSupplementRequest

/**
 * 提交补采资料:成功后用返回项替换列表中同 requestId 的项并提示,失败时提示原因。
 */
internal suspend fun submitSupplementRequest(
    context: Context,
    subjectId: String,
    request: RemoteSupplementRequest,
    onSupplementRequestsChange: (List<RemoteSupplementRequest>) -> Unit,
    supplementRequests: List<RemoteSupplementRequest>,
    toast: (String) -> Unit,
) {
    // Only requestId is sent. The returned entry replaces the item whose id matches; if none
    // matches, an unchanged copy of the list is still passed on.
    ClinicalApi.submitSupplement(context, subjectId, request.requestId)
        .onSuccess { updated ->
            onSupplementRequestsChange(supplementRequests.map { if (it.requestId == updated.requestId) updated else it })
            toast("已提交补采资料，医师诊前会看到")
        }
        .onFailure { toast("提交失败：${it.message ?: "请稍后重试"}") }
}
