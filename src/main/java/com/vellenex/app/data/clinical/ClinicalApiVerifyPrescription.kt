package com.vellenex.app.data.clinical

import android.content.Context

suspend fun verifyPrescription(
    context: Context,
    prescriptionId: String,
    subjectId: String,
): Result<ClinicalApi.RemoteRxVerify> = runCatching {
    val json = ClinicalApi.data(
        ClinicalApi.request(
            context,
            "GET",
            "/clinical/prescriptions/$prescriptionId/verify?subject_id=$subjectId",
        ),
    )
    // optBoolean falls back to false, so a missing or unreadable "verified" field reads as not
    // verified.
    ClinicalApi.RemoteRxVerify(
        verified = json.optBoolean("verified", false),
        reason = ClinicalApi.nullableText(json, "reason"),
        signerId = ClinicalApi.nullableText(json, "signerId"),
        certSerial = ClinicalApi.nullableText(json, "certSerial"),
        signedAt = ClinicalApi.nullableText(json, "signedAt"),
        reviewStatus = ClinicalApi.nullableText(json, "reviewStatus"),
    )
}
