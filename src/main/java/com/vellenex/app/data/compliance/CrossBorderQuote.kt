/*
 * Posts the subject, category and gross amount to the quote endpoint on the IO dispatcher and maps
 * the response data into a ComplianceApi.Quote; any exception thrown along the way becomes a
 * failed Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 跨境报价：后端对该品类+单价给出税额、总价与额度。
 */
suspend fun crossBorderQuote(
    subjectId: String,
    category: String,
    grossFen: Int,
    context: Context,
): Result<ComplianceApi.Quote> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject()
            .put("subject_id", subjectId)
            .put("category", category)
            .put("gross_fen", grossFen)
        val resp = ComplianceApi.request(context, "POST", "/crossborder/quote", body)
        val d = ComplianceApi.data(resp)
        // Absent numbers read as 0 and absent strings as empty; a missing quota object is passed
        // to parseQuota as an empty JSONObject rather than null.
        ComplianceApi.Quote(
            category = d.optString("category"),
            grossFen = d.optInt("grossFen"),
            taxFen = d.optInt("taxFen"),
            totalFen = d.optInt("totalFen"),
            rateBp = d.optInt("rateBp"),
            quota = ComplianceApi.parseQuota(d.optJSONObject("quota") ?: JSONObject()),
        )
    }
}
