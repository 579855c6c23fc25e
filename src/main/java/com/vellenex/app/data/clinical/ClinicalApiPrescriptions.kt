package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

suspend fun prescriptions(context: Context, subjectId: String): Result<List<ClinicalApi.RemotePrescription>> =
    runCatching {
        val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/prescriptions?subject_id=$subjectId"))
        // No "items" key gives an empty list, but a non-object element throws and fails the whole
        // Result.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index -> ClinicalApi.parsePrescription(items.getJSONObject(index)) }
    }
