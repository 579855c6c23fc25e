package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONObject

internal fun ackAdviceCall(context: Context, adviceId: String, subjectId: String): Result<ClinicalApi.RemoteAdvice> {
    // Any exception from the request, unwrapping or parsing is returned as a failed Result rather
    // than thrown.
    return runCatching {
        val body = JSONObject().apply { put("subject_id", subjectId) }
        ClinicalApi.parseAdvice(
            ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "POST",
                    path = "clinical/advices/$adviceId/ack",
                    body = body
                )
            )
        )
    }
}
