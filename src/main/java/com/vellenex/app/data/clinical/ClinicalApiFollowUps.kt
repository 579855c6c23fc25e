package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ClinicalApi.followUps(
    context: Context,
    subjectId: String
): Result<List<ClinicalApi.RemoteFollowUp>> = withContext(Dispatchers.IO) {
    runCatching {
        val data = data(request(context, "GET", "clinical/followups?subject_id=$subjectId"))
        // A missing items array gives an empty list.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            // Absent string fields become empty strings and an absent done flag becomes false, so
            // no row is rejected for missing keys.
            ClinicalApi.RemoteFollowUp(
                taskId = item.optString("task_id"),
                subjectId = item.optString("subject_id"),
                title = item.optString("title"),
                method = item.optString("method"),
                dueDate = item.optString("due_date"),
                done = item.optBoolean("done")
            )
        }
    }
}
