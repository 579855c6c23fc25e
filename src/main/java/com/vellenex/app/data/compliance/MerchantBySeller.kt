/*
 * Looks up a merchant's display details and license credentials by seller name and returns them as
 * a ComplianceApi.MerchantInfo, with any failure captured in the Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 按卖家名反查展示信息与授权证照。 */
suspend fun merchantBySeller(context: Context, seller: String): Result<ComplianceApi.MerchantInfo> = withContext(Dispatchers.IO) {
    runCatching {
        // URLEncoder uses form encoding, which turns spaces into '+', so these are rewritten to
        // %20 for a path segment; for example "A B" becomes A%20B.
        val resp = ComplianceApi.request(context, "GET", "/merchants/by-seller/${URLEncoder.encode(seller, "UTF-8").replace("+", "%20")}")
        val d = ComplianceApi.data(resp)
        val licArr = d.optJSONArray("licenses")
        val licenses = buildList {
            // A missing licenses array gives an empty list, and entries that are not objects are
            // skipped.
            if (licArr != null) for (i in 0 until licArr.length()) licArr.optJSONObject(i)?.let { add(ComplianceApi.parseCredential(it)) }
        }
        ComplianceApi.MerchantInfo(
            merchantId = d.optString("merchantId"),
            name = d.optString("name"),
            businessType = d.optString("businessType"),
            afterSalesParty = d.optString("afterSalesParty"),
            invoiceParty = d.optString("invoiceParty"),
            deliveryParty = d.optString("deliveryParty"),
            licenses = licenses,
        )
    }
}
