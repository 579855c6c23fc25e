package com.vellenex.app.data.clinical

import android.content.Context
import android.util.Base64

import org.json.JSONObject

@Suppress("LongParameterList")
suspend fun uploadAttachment(
    context: Context,
    encounterId: String,
    subjectId: String,
    fileName: String,
    mime: String,
    bytes: ByteArray,
): Result<ClinicalApi.RemoteAttachment> = runCatching {
    val body = JSONObject().apply {
        put("subject_id", subjectId)
        put("file_name", fileName)
        put("mime", mime)
        // NO_WRAP keeps the Base64 text on one line, so no line breaks end up inside the JSON
        // string.
        put("content_base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
    }
    val env = ClinicalApi.request(context, "POST", "clinical/encounters/$encounterId/attachments", body)
    ClinicalApi.parseAttachment(ClinicalApi.data(env))
}
