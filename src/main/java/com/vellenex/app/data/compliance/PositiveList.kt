/*
 * Fetches the cross-border positive list on the IO dispatcher and maps each JSON object in items
 * to a ComplianceApi.PositiveItem, skipping entries that are not objects; failures are returned in
 * the Result.
 */
package com.vellenex.app.data.compliance

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 拉取跨境品类正面清单及税率；后端未返回 items 时为空列表。 */
suspend fun positiveList(context: Context): Result<List<ComplianceApi.PositiveItem>> = withContext(Dispatchers.IO) {
    runCatching {
        val resp = ComplianceApi.request(context, "GET", "/crossborder/positive-list")
        val arr = ComplianceApi.data(resp).optJSONArray("items") ?: return@runCatching emptyList()
        (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let {
                // A missing taxRateBp reads as 0, which looks the same as an explicit zero rate.
                ComplianceApi.PositiveItem(
                    category = it.optString("category"),
                    name = it.optString("name"),
                    taxRateBp = it.optInt("taxRateBp"),
                )
            }
        }
    }
}
