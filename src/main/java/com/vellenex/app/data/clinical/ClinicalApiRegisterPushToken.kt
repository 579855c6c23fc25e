package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

suspend fun registerPushToken(context: Context, subjectId: String, token: String, platform: String): Result<Unit> =
    runCatching {
        val body = JSONObject().put("subject_id", subjectId).put("token", token).put("platform", platform)
        // The response content is unused, so the result is Unit unless the request or unwrapping
        // throws.
        ClinicalApi.data(ClinicalApi.request(context, "POST", "clinical/push-registrations", body))
        Unit
    }
