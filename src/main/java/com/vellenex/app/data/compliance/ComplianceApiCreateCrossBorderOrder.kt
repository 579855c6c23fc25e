/*
 * Creates a cross-border order for one subject by POSTing a JSON body through request, then builds
 * a CrossBorderOrder from the reply on the IO dispatcher; any error thrown by the call or the
 * parsing comes back as a failed Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun ComplianceApi.createCrossBorderOrder(
    subjectId: String,
    category: String,
    grossFen: Int,
    merchantName: String,
    context: Context,
): Result<ComplianceApi.CrossBorderOrder> = withContext(Dispatchers.IO) {
    runCatching {
        // The subject acts as buyer, payer and consignee of the order.
        val body = JSONObject()
            .put("subject_id", subjectId)
            .put("category", category)
            .put("gross_fen", grossFen)
            .put("buyer_id", subjectId)
            .put("payer_id", subjectId)
            .put("consignee_id", subjectId)
            .put("merchant_name", merchantName)
        val d = data(request(context, "POST", "/crossborder/orders", body))
        // Only the ids, amounts and status are read from the reply. merchantName repeats the
        // argument, and declarationNo, customNotice and returnWarehouses are left empty.
        // crossBorderOrder is the call here that reads customNotice and returnWarehouses.
        ComplianceApi.CrossBorderOrder(
            orderId = d.optString("orderId"),
            orderNo = d.optString("orderNo"),
            grossFen = d.optInt("grossFen"),
            taxFen = d.optInt("taxFen"),
            totalFen = d.optInt("totalFen"),
            status = d.optString("status"),
            declarationNo = null,
            merchantName = merchantName,
            customNotice = "",
            returnWarehouses = emptyList(),
        )
    }
}
