package com.vellenex.app.data.clinical

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ClinicalApi.events(
    context: Context,
    subjectId: String,
    after: String?
): Result<List<ClinicalApi.RemoteEvent>> = withContext(Dispatchers.IO) {
    runCatching {
        val path = buildString {
            append("clinical/events?subject_id=$subjectId")
            // A null or blank cursor leaves out the after parameter, so the first page is fetched.
            // A present cursor is URL-encoded.
            if (!after.isNullOrBlank()) {
                append("&after=").append(URLEncoder.encode(after, "UTF-8"))
            }
        }
        val data = data(request(context, "GET", path))
        // A response without items yields an empty list, not a failure.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { parseEvent(items.getJSONObject(it)) }
    }
}
