package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONObject

internal suspend fun submitOutcome(
    context: Context,
    encounterId: String,
    subjectId: String,
    outcomeScore: Int,
    outcomeNote: String,
    adverseReaction: Boolean,
    adverseDetail: String,
    redFlag: Boolean
): Result<ClinicalApi.RemoteOutcome> = try {
    // Score and both flags are always sent, so zero and false reach the server; the note and
    // adverse detail are dropped when blank.
    val body = JSONObject().apply {
        put("subject_id", subjectId)
        put("outcome_score", outcomeScore)
        if (outcomeNote.isNotBlank()) put("outcome_note", outcomeNote)
        put("adverse_reaction", adverseReaction)
        if (adverseDetail.isNotBlank()) put("adverse_detail", adverseDetail)
        put("red_flag", redFlag)
    }
    val data = ClinicalApi.data(
        ClinicalApi.request(context, "POST", "clinical/encounters/$encounterId/outcome", body)
    )
    Result.success(ClinicalApi.parseOutcome(data))
} catch (error: Throwable) {
    Result.failure(error)
}
