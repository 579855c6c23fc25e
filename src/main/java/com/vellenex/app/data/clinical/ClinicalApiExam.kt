package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClinicalApi.exam(context: Context, subjectId: String): Result<ClinicalApi.RemoteExam> =
    withContext(Dispatchers.IO) {
        // Any exception from the request or from parsing becomes a failed Result instead of
        // propagating.
        runCatching {
            parseExam(data(request(context, "GET", "clinical/exam?subject_id=$subjectId")))
        }
    }
