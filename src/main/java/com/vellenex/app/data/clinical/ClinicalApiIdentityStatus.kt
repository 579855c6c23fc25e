package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClinicalApi.identityStatus(
    context: Context,
    subjectId: String
): Result<ClinicalApi.RemoteIdentityStatus> = withContext(Dispatchers.IO) {
    // Runs on the IO dispatcher. Any thrown error comes back as a failed Result.
    runCatching {
        val data = data(request(context, "GET", "/identity/status?subject_id=$subjectId"))
        parseIdentity(data)
    }
}
