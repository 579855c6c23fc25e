/*
 * Fetches a subject's report list on the IO dispatcher and converts each JSON object in the data's
 * items array into a ComplianceApi.HospitalReport, with failures returned in the Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 拉取账号的报告记录列表；后端未返回 items 时为空列表。 */
suspend fun hospitalReports(context: Context, subjectId: String): Result<List<ComplianceApi.HospitalReport>> = withContext(Dispatchers.IO) {
    runCatching {
        val resp = ComplianceApi.request(context, "GET", "/his/reports?subject_id=$subjectId")
        // Entries that are not JSON objects are dropped by mapNotNull, so a three-element array
        // holding one null yields two reports; missing fields read as empty strings.
        val arr = ComplianceApi.data(resp).optJSONArray("items") ?: return@runCatching emptyList()
        (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let {
                ComplianceApi.HospitalReport(
                    reportId = it.optString("reportId"),
                    orgId = it.optString("orgId"),
                    title = it.optString("title"),
                    reportType = it.optString("reportType"),
                    reportedAt = it.optString("reportedAt"),
                    physician = it.optString("physician"),
                )
            }
        }
    }
}
