package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

internal suspend fun supplementRequests(
    context: Context,
    subjectId: String
): Result<List<ClinicalApi.RemoteSupplementRequest>> = try {
    val data = ClinicalApi.data(
        ClinicalApi.request(context, "GET", "clinical/supplement-requests?subject_id=$subjectId")
    )
    // A missing "items" array gives an empty list, but any entry that is not an object fails the
    // whole call.
    val array = data.optJSONArray("items") ?: JSONArray()
    Result.success((0 until array.length()).map { ClinicalApi.parseSupplement(array.getJSONObject(it)) })
} catch (error: Throwable) {
    Result.failure(error)
}
