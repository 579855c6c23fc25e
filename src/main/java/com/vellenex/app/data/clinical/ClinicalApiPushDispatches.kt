package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

suspend fun pushDispatches(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteDispatch>> =
    runCatching {
        val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/push-dispatches?subject_id=$subjectId"))
        // A missing "items" array gives an empty list instead of a failure.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            ClinicalApi.RemoteDispatch(
                dispatchId = item.optString("dispatch_id"),
                alertKey = item.optString("alert_key"),
                title = item.optString("title"),
                body = item.optString("body"),
                status = item.optString("status"),
                error = item.optString("error").takeIf { it.isNotBlank() && it != "null" },
                createdAt = item.optString("created_at"),
            )
        }
    }
