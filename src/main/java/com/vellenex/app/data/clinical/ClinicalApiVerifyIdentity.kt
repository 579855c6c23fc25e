package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

@Suppress("LongParameterList")
suspend fun verifyIdentity(
    context: Context,
    subjectId: String,
    idType: String,
    idNumber: String,
    realName: String,
    liveness: String,
): Result<ClinicalApi.RemoteIdentityStatus> = runCatching {
    val body = JSONObject()
        .put("subject_id", subjectId)
        .put("id_type", idType)
        .put("id_number", idNumber)
        .put("real_name", realName)
        .put("liveness", liveness)
    val json = ClinicalApi.data(ClinicalApi.request(context, "POST", "/identity/verify", body))
    // Only an exact "verified" status counts, so a missing or any other status yields false.
    ClinicalApi.RemoteIdentityStatus(
        verified = json.optString("status") == "verified",
        verifiedAt = ClinicalApi.nullableText(json, "verifiedAt"),
        expiresAt = ClinicalApi.nullableText(json, "expiresAt"),
        providerRef = ClinicalApi.nullableText(json, "provider"),
    )
}
