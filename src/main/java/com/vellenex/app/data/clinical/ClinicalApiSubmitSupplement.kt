package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

internal suspend fun submitSupplement(
    context: Context,
    requestId: String,
    subjectId: String
): Result<ClinicalApi.RemoteSupplementRequest> = try {
    // The request id goes in the path, and the body carries only the subject id.
    val body = JSONObject().apply {
        put("subject_id", subjectId)
    }
    val data = ClinicalApi.data(
        ClinicalApi.request(context, "POST", "clinical/supplement-requests/$requestId/submit", body)
    )
    Result.success(ClinicalApi.parseSupplement(data))
} catch (error: Throwable) {
    Result.failure(error)
}
