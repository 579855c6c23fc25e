/*
 * Lists a subject's cross-border orders with one GET through request and maps each JSON item to a
 * CrossBorderOrder on the IO dispatcher, returning any thrown error as a failed Result;
 * customNotice and returnWarehouses are left empty.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ComplianceApi.crossBorderOrders(context: Context, subjectId: String): Result<List<ComplianceApi.CrossBorderOrder>> =
    withContext(Dispatchers.IO) {
        runCatching {
            // A reply with no items array falls back to an empty JSONArray, giving a successful
            // empty list.
            val arr = data(request(context, "GET", "/crossborder/orders?subject_id=$subjectId")).optJSONArray("items") ?: JSONArray()
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let {
                    // declarationNo is null when the key is missing, JSON null or blank, so ""
                    // gives null and "D1" stays "D1". The isNull check covers both the missing key
                    // and JSON null before optString is read.
                    ComplianceApi.CrossBorderOrder(
                        orderId = it.optString("orderId"), orderNo = it.optString("orderNo"),
                        grossFen = it.optInt("grossFen"), taxFen = it.optInt("taxFen"),
                        totalFen = it.optInt("totalFen"), status = it.optString("status"),
                        declarationNo = if (it.isNull("declarationNo")) null else it.optString("declarationNo").takeIf(String::isNotBlank),
                        merchantName = it.optString("merchantName"), customNotice = "",
                        returnWarehouses = emptyList(),
                    )
                }
            }
        }
    }
