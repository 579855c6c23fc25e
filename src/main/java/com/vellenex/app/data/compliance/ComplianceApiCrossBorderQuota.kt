/*
 * Fetches one subject's quota with a GET through request and hands the reply to parseQuota; any
 * thrown error becomes a failed Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ComplianceApi.crossBorderQuota(context: Context, subjectId: String): Result<ComplianceApi.Quota> =
    withContext(Dispatchers.IO) {
        runCatching { parseQuota(data(request(context, "GET", "/crossborder/quotas?subject_id=$subjectId"))) }
    }
