package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONObject

internal fun bindSubjectCall(context: Context, subjectId: String): Result<Unit> {
    return runCatching {
        // The response is never unwrapped; only an exception from request fails the result.
        ClinicalApi.request(
            context = context,
            method = "POST",
            path = "clinical/subjects/bind",
            body = JSONObject().apply { put("subject_id", subjectId) }
        )
        Unit
    }
}
