/*
 * Loads the cross-border catalog with a GET through request and turns each JSON item into a
 * CrossBorderCatalogItem on the IO dispatcher; any thrown error is wrapped in a failed Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray

internal suspend fun ComplianceApi.crossBorderCatalog(context: Context): Result<List<ComplianceApi.CrossBorderCatalogItem>> =
    withContext(Dispatchers.IO) {
        runCatching {
            // A reply without an items array becomes an empty JSONArray, so the caller gets a
            // successful empty list.
            val arr = data(request(context, "GET", "/crossborder/catalog")).optJSONArray("items")
                ?: JSONArray()
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let {
                    // Absent fields fall back to optString's empty string, optInt's 0 and
                    // optBoolean's false. An item lacking available therefore counts as
                    // unavailable, and one lacking prices shows 0 fen.
                    ComplianceApi.CrossBorderCatalogItem(
                        spuId = it.optString("spuId"),
                        name = it.optString("name"),
                        subtitle = it.optString("subtitle"),
                        origin = it.optString("origin"),
                        priceFen = it.optInt("priceFen"),
                        taxFen = it.optInt("taxFen"),
                        totalFen = it.optInt("totalFen"),
                        taxRateBp = it.optInt("taxRateBp"),
                        positiveCategory = it.optString("positiveCategory"),
                        mode = it.optString("mode"),
                        eta = it.optString("eta"),
                        available = it.optBoolean("available"),
                    )
                }
            }
        }
    }
