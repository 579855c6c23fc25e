package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray
import org.json.JSONObject

internal suspend fun submitEncounter(
    context: Context,
    subjectId: String,
    subjectName: String?,
    doctorId: String?,
    org: String?,
    reason: String,
    chiefComplaint: String,
    presentIllness: String,
    pastHistory: String,
    medication: String,
    questions: List<String>,
    symptomDiary: String,
    evidenceRefs: List<String>,
    documents: List<String>,
    diseaseId: String?
): Result<ClinicalApi.RemoteEncounter> = try {
    // Blank optional text and an empty question list are left out of the body rather than sent as
    // empty values.
    val body = JSONObject().apply {
        put("subject_id", subjectId)
        if (!subjectName.isNullOrBlank()) put("subject_name", subjectName)
        if (!doctorId.isNullOrBlank()) put("doctor_id", doctorId)
        if (!org.isNullOrBlank()) put("org", org)
        // The reason is always sent, even when blank, unlike the other free-text fields.
        put("reason", reason)
        if (chiefComplaint.isNotBlank()) put("chief_complaint", chiefComplaint)
        if (presentIllness.isNotBlank()) put("present_illness", presentIllness)
        if (pastHistory.isNotBlank()) put("past_history", pastHistory)
        if (medication.isNotBlank()) put("medication", medication)
        if (questions.isNotEmpty()) put("questions", JSONArray(questions))
        if (symptomDiary.isNotBlank()) put("symptom_diary", symptomDiary)
        // Evidence refs and documents are always present, as empty arrays when the lists are
        // empty.
        put("evidence_refs", JSONArray(evidenceRefs))
        put("documents", JSONArray(documents))
        if (!diseaseId.isNullOrBlank()) put("disease_id", diseaseId)
    }
    val data = ClinicalApi.data(ClinicalApi.request(context, "POST", "clinical/encounters", body))
    Result.success(ClinicalApi.parseEncounter(data))
} catch (error: Throwable) {
    Result.failure(error)
}
