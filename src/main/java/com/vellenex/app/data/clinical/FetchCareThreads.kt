package com.vellenex.app.data.clinical

import android.content.Context
import org.json.JSONArray

internal fun fetchCareThreads(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteCareThread>> {
    return runCatching {
        val data = ClinicalApi.data(
            ClinicalApi.request(
                context = context,
                method = "GET",
                path = "clinical/care-threads?subject_id=$subjectId"
            )
        )
        val items = data.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { index ->
            val item = items.getJSONObject(index)
            // A thread without messages gets an empty list; any non-object thread or message fails
            // the whole fetch.
            val messages = item.optJSONArray("messages") ?: JSONArray()
            // Missing ids become empty strings and unreadCount zero; only a blank lastMessageAt
            // becomes null.
            ClinicalApi.RemoteCareThread(
                threadId = item.optString("thread_id"),
                encounterId = item.optString("encounter_id"),
                unreadCount = item.optInt("unread_count"),
                lastMessageAt = item.optString("last_message_at").takeIf { it.isNotBlank() },
                messages = (0 until messages.length()).map { messageIndex ->
                    ClinicalApi.parseCareMessage(messages.getJSONObject(messageIndex))
                }
            )
        }
    }
}
