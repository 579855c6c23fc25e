/*
 * Asks the backend to refresh one order's status and returns the status string from the response
 * data, with any exception returned in the Result instead of thrown.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * 刷新跨境订单状态：返回后端给出的最新状态。
 */
suspend fun crossBorderRefresh(
    subjectId: String,
    context: Context,
    orderId: String,
): Result<String> = withContext(Dispatchers.IO) {
    runCatching {
        val body = JSONObject().put("subject_id", subjectId)
        val resp = ComplianceApi.request(context, "POST", "/crossborder/orders/$orderId/refresh", body)
        ComplianceApi.data(resp).optString("status")
    }
}
