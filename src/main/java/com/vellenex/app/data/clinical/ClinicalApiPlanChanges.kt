package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

suspend fun planChanges(context: Context, subjectId: String): Result<List<ClinicalApi.RemotePlanChange>> =
    runCatching {
        val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/plan-changes?subject_id=$subjectId"))
        // A missing "items" array yields an empty list rather than a failure.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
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
                ackAt = item.optString("ack_at").takeIf { it.isNotBlank() && it != "null" },
            )
        }
    }
