/*
 * Loads one cross-border order by id for a subject on the IO dispatcher and returns any thrown
 * error as a failed Result. It is the only call here that reads customNotice and returnWarehouses,
 * which the create and list calls leave empty.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ComplianceApi.crossBorderOrder(
    context: Context,
    orderId: String,
    subjectId: String,
): Result<ComplianceApi.CrossBorderOrder> = withContext(Dispatchers.IO) {
    runCatching {
        val d = data(request(context, "GET", "/crossborder/orders/$orderId?subject_id=$subjectId"))
        // returnWarehouses keeps just the name of each object entry; a nameless entry gives an
        // empty string, and a missing array gives an empty list.
        ComplianceApi.CrossBorderOrder(
            orderId = d.optString("orderId"),
            orderNo = d.optString("orderNo"),
            grossFen = d.optInt("grossFen"),
            taxFen = d.optInt("taxFen"),
            totalFen = d.optInt("totalFen"),
            status = d.optString("status"),
            declarationNo = ComplianceApi.text(d, "declarationNo"),
            merchantName = d.optString("merchantName"),
            customNotice = d.optString("customNotice"),
            returnWarehouses = d.optJSONArray("returnWarehouses")?.let { warehouses ->
                (0 until warehouses.length()).mapNotNull { warehouses.optJSONObject(it)?.optString("name") }
            }.orEmpty(),
        )
    }
}
