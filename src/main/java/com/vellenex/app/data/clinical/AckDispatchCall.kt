package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONObject

internal fun ackDispatchCall(context: Context, dispatchId: String, subjectId: String): Result<Unit> {
    return runCatching {
        val body = JSONObject().apply { put("subject_id", subjectId) }
        ClinicalApi.data(
            ClinicalApi.request(
                context = context,
                method = "POST",
                path = "clinical/push-dispatches/$dispatchId/ack",
                body = body
            )
        )
        // The unwrapped payload is discarded; success only means request and data returned without
        // throwing.
        Unit
    }
}
