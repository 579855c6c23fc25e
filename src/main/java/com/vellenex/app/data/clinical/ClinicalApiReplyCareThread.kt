package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

suspend fun replyCareThread(
    context: Context,
    threadId: String,
    subjectId: String,
    body: String,
    templateId: String,
): Result<ClinicalApi.RemoteCareMessage> = runCatching {
    val payload = JSONObject().put("subject_id", subjectId)
    // A blank body or template is left out of the payload rather than sent empty; if both are
    // blank, only subject_id goes.
    if (body.isNotBlank()) payload.put("body", body)
    if (templateId.isNotBlank()) payload.put("template_id", templateId)
    ClinicalApi.parseCareMessage(
        ClinicalApi.data(ClinicalApi.request(context, "POST", "clinical/care-threads/$threadId/messages", payload))
    )
}
