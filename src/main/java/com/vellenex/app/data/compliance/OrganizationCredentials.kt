/*
 * Fetches authorized credentials through the public request path, which takes no Context, and
 * parses each object in items with parseCredential; a missing items array gives an empty list.
 */
package com.vellenex.app.data.compliance

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 按 org_id 拉取授权证照；org_id 为空时不带筛选。 */
suspend fun organizationCredentials(orgId: String): Result<List<ComplianceApi.Credential>> = withContext(Dispatchers.IO) {
    runCatching {
        // A blank orgId such as "  " omits the query parameter entirely instead of sending an
        // empty filter.
        val path = if (orgId.isBlank()) "/compliance/credentials" else
            "/compliance/credentials?org_id=${URLEncoder.encode(orgId, "UTF-8")}"
        val resp = ComplianceApi.publicRequest(path)
        val arr = ComplianceApi.data(resp).optJSONArray("items") ?: return@runCatching emptyList()
        (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let(ComplianceApi::parseCredential) }
    }
}
