package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ClinicalApi.markCareThreadRead(
    context: Context,
    threadId: String,
    subjectId: String
): Result<Unit> = withContext(Dispatchers.IO) {
    runCatching {
        data(
            request(
                context = context,
                method = "POST",
                path = "clinical/care-threads/$threadId/read",
                body = JSONObject().apply { put("subject_id", subjectId) }
            )
        )
        // The response payload is discarded, so the caller learns only whether the request
        // succeeded. Unit fixes the Result type.
        Unit
    }
}
