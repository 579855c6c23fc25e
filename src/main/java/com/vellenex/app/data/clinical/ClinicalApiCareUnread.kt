package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Number of unread messages in the care channel for the given subject,
 * read from the "total" field of clinical/care-unread.
 */
suspend fun ClinicalApi.careUnread(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
    runCatching {
        val j = data(request(context, "GET", "clinical/care-unread?subject_id=$subjectId"))
        j.optInt("total")
    }
}
