package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONObject

internal fun ackPlanChangeCall(context: Context, changeId: String, subjectId: String): Result<ClinicalApi.RemotePlanChange> {
    return runCatching {
        val body = JSONObject().apply { put("subject_id", subjectId) }
        val item = ClinicalApi.data(
            ClinicalApi.request(
                context = context,
                method = "POST",
                path = "clinical/plan-changes/$changeId/ack",
                body = body
            )
        )
        // Missing fields become empty strings or zero versions, and changes is null when absent.
        // encounterId and effectiveAt become null when blank. ackAt also treats the text "null",
        // which optString returns for a JSON null, as absent.
        ClinicalApi.RemotePlanChange(
            changeId = item.optString("change_id"),
            planId = item.optString("plan_id"),
            encounterId = item.optString("encounter_id").takeIf { it.isNotBlank() },
            fromVersion = item.optInt("from_version"),
            toVersion = item.optInt("to_version"),
            changes = item.optJSONArray("changes"),
            effectiveAt = item.optString("effective_at").takeIf { it.isNotBlank() },
            signedBy = item.optString("signed_by"),
            createdAt = item.optString("created_at"),
            ackAt = item.optString("ack_at").takeIf { it.isNotBlank() && it != "null" }
        )
    }
}
