package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

suspend fun records(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteRecord>> =
    runCatching {
        val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/records?subject_id=$subjectId"))
        // A missing "items" array yields an empty list, but any non-object entry throws and fails
        // the whole Result.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index -> ClinicalApi.parseRecord(items.getJSONObject(index)) }
    }
