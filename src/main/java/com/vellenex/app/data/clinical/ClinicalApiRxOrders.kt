package com.vellenex.app.data.clinical

import android.content.Context

import org.json.JSONArray

/**
 * Errors from the request or from parsing come back as Result.failure instead of being thrown.
 */
internal suspend fun rxOrders(
    context: Context,
    subjectId: String
): Result<List<ClinicalApi.RemoteRxOrder>> = try {
    val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/rx-orders?subject_id=$subjectId"))
    // A response without an "items" array yields an empty list, not a failure.
    val array = data.optJSONArray("items") ?: JSONArray()
    Result.success((0 until array.length()).map { ClinicalApi.parseRxOrder(array.getJSONObject(it)) })
} catch (error: Throwable) {
    Result.failure(error)
}
