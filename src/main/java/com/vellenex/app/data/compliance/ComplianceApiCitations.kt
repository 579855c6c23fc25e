/*
 * Fetches the citations for one text id through publicRequest, which takes no Context, and maps
 * each JSON item to a Citation on the IO dispatcher; any thrown error comes back as a failed
 * Result.
 */
package com.vellenex.app.data.compliance

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ComplianceApi.citations(textId: String): Result<List<ComplianceApi.Citation>> =
    withContext(Dispatchers.IO) {
        runCatching {
            // Encoding the text id keeps an id that contains & or spaces from breaking the query
            // string.
            val r = publicRequest("/tcm/citations?text_id=${URLEncoder.encode(textId, "UTF-8")}")
            // A reply with no items array yields a successful empty list, not a failure, and
            // non-object entries are dropped.
            val arr = data(r).optJSONArray("items") ?: return@runCatching emptyList()
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let {
                    ComplianceApi.Citation(
                        it.optString("citationId"),
                        it.optString("title"),
                        it.optString("edition"),
                        it.optString("page"),
                        it.optString("compiler"),
                        it.optString("sourceType"),
                    )
                }
            }
        }
    }
