package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClinicalApi.outcome(
    context: Context,
    encounterId: String,
    subjectId: String
): Result<ClinicalApi.RemoteOutcome> = withContext(Dispatchers.IO) {
    // Any request or parse exception is returned as a failed Result, never thrown to the caller.
    runCatching {
        val data = data(request(context, "GET", "clinical/encounters/$encounterId/outcome?subject_id=$subjectId"))
        parseOutcome(data)
    }
}
