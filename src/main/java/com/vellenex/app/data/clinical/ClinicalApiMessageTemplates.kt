package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ClinicalApi.messageTemplates(
    context: Context,
    role: String
): Result<List<ClinicalApi.RemoteMessageTemplate>> = withContext(Dispatchers.IO) {
    runCatching {
        val data = data(request(context, "GET", "clinical/message-templates?role=$role"))
        // A response without items yields an empty list rather than a failure.
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            // optString maps absent keys to empty strings, so a template can have a blank title,
            // category or body.
            ClinicalApi.RemoteMessageTemplate(
                templateId = item.optString("template_id"),
                role = item.optString("role"),
                category = item.optString("category"),
                title = item.optString("title"),
                body = item.optString("body")
            )
        }
    }
}
