package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

internal suspend fun setFollowUpDone(
    context: Context,
    taskId: String,
    subjectId: String,
    done: Boolean
): Result<Unit> = try {
    val body = JSONObject().apply {
        put("subject_id", subjectId)
        put("done", done)
    }
    // The response is ignored, so success only means the request returned without throwing.
    ClinicalApi.request(context, "POST", "clinical/followups/$taskId/done", body)
    Result.success(Unit)
} catch (error: Throwable) {
    Result.failure(error)
}
