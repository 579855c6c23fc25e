/*
 * Wraps a JSON-over-HTTP backend for compliance and cross-border lookups and maps its replies into
 * plain data classes. Each public suspend function moves to Dispatchers.IO, builds a path, and
 * sends it through request (GET or POST with a bearer token from ProductionApi) or publicRequest
 * (GET without a token). It then unwraps the "data" object with data() and returns the outcome as
 * a Result. Missing optional fields become empty strings, zeros or empty lists, while transport,
 * status or required-field failures become Result.failure. All calls share one OkHttpClient, so
 * its timeouts apply everywhere.
 */
package com.vellenex.app.data.compliance

import android.content.Context

import com.vellenex.app.api.ProductionApi

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONObject

object ComplianceApi {
    data class Credential(val credentialType: String, val credentialNo: String, val issuedBy: String, val validFrom: String?, val validTo: String?)
    data class HospitalReport(val reportId: String, val orgId: String, val title: String, val reportType: String, val reportedAt: String, val physician: String)
    data class MerchantInfo(val merchantId: String, val name: String, val businessType: String, val afterSalesParty: String, val invoiceParty: String, val deliveryParty: String, val licenses: List<Credential>)
    data class PositiveItem(val category: String, val name: String, val taxRateBp: Int)

    /**
     * One client is shared by every call, with a 10-second connect timeout and a 20-second read
     * timeout.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    private fun endpoint(path: String): String = "${(System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://api.example/si-api/v1/").trimEnd('/')}/${path.trimStart('/')}"

    /**
     * Blocking call, so callers must keep it off the main thread, as every suspend function here
     * does via Dispatchers.IO. It throws IllegalStateException before any network work when the
     * token is null or blank.
     */
    internal fun request(context: Context, method: String, path: String, body: JSONObject? = null): JSONObject {
        val token = ProductionApi.token(context)?.takeIf { it.isNotBlank() } ?: error("")
        val builder = Request.Builder()
            .url(endpoint(path))
            .header("Authorization", "Bearer $token")
            .header("Content-Type", "application/json")
        // Only the exact string "POST" sends a body, and a null body is sent as "{}". Any other
        // method string falls back to GET.
        if (method == "POST") builder.post((body ?: JSONObject()).toString().toRequestBody("application/json".toMediaType())) else builder.get()
        // use closes the response even when parsing or the status check throws.
        client.newCall(builder.build()).execute().use { response ->
            val json = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrDefault(JSONObject())
            // The exception message is the server's error.message when it is non-blank, otherwise
            // the HTTP status code, e.g. a 503 with no usable body gives "503".
            if (!response.isSuccessful) throw IllegalStateException(json.optJSONObject("error")?.optString("message")?.takeIf(String::isNotBlank) ?: response.code.toString())
            return json
        }
    }

    /**
     * Same response handling as request, but it sends no Authorization header and is GET only, so
     * it needs no Context.
     */
    internal fun publicRequest(path: String): JSONObject {
        val builder = Request.Builder().url(endpoint(path)).header("Content-Type", "application/json").get()
        client.newCall(builder.build()).execute().use { response ->
            val json = runCatching { JSONObject(response.body?.string().orEmpty()) }.getOrDefault(JSONObject())
            if (!response.isSuccessful) throw IllegalStateException(json.optJSONObject("error")?.optString("message")?.takeIf(String::isNotBlank) ?: response.code.toString())
            return json
        }
    }

    /**
     * Every endpoint wraps its payload in "data". When that object is absent, it throws with a
     * fixed message, which runCatching turns into a failure.
     */
    internal fun data(json: JSONObject): JSONObject = json.optJSONObject("data") ?: error("服务端返回为空")
    /**
     * Returns null for a missing key, a JSON null or a blank string. This lets optional fields
     * such as validTo or declarationNo stay nullable instead of becoming "".
     */
    internal fun text(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.optString(key).takeIf(String::isNotBlank)
    internal fun parseCredential(o: JSONObject) = Credential(o.optString("credentialType"), o.optString("credentialNo"), o.optString("issuedBy"), text(o, "validFrom"), text(o, "validTo"))

    /**
     * runCatching turns every exception, including network IOExceptions and the status errors from
     * publicRequest, into Result.failure.
     */
    suspend fun organizationCredentials(orgId: String = ""): Result<List<Credential>> = withContext(Dispatchers.IO) {
        runCatching {
            // The orgId query is added only when it is non-blank and is URL-encoded. A blank orgId
            // asks the endpoint without any filter.
            val query = if (orgId.isBlank()) "" else "?orgId=${URLEncoder.encode(orgId, "UTF-8")}"
            val list = data(publicRequest("compliance/organizations/credentials$query")).optJSONArray("items")
            // The !! is reached only when list is non-null, because a missing "items" array gives
            // length 0 and the builder never runs.
            List(list?.length() ?: 0) { index -> parseCredential(list!!.getJSONObject(index)) }
        }
    }

    suspend fun hospitalReports(context: Context, subjectId: String): Result<List<HospitalReport>> = withContext(Dispatchers.IO) { runCatching {
        val list = data(request(context, "GET", "compliance/health-reports?subjectId=$subjectId")).optJSONArray("items")
        // Each field falls back to "" when absent, so a malformed item yields a report with empty
        // fields rather than a failure.
        List(list?.length() ?: 0) { index -> list!!.getJSONObject(index).let { HospitalReport(it.optString("reportId"), it.optString("orgId"), it.optString("title"), it.optString("reportType"), it.optString("reportedAt"), it.optString("physician")) } }
    } }

    suspend fun merchantBySeller(context: Context, seller: String): Result<MerchantInfo> = withContext(Dispatchers.IO) { runCatching {
        // The seller name is URL-encoded because it is free text passed as a query value.
        val o = data(request(context, "GET", "compliance/merchants/resolve-by-seller?sellerCompanyName=${URLEncoder.encode(seller, "UTF-8")}"))
        val licenses = o.optJSONArray("licenses")
        MerchantInfo(o.optString("merchantId"), o.optString("name"), o.optString("businessType"), o.optString("afterSalesParty"), o.optString("invoiceParty"), o.optString("deliveryParty"), List(licenses?.length() ?: 0) { index -> parseCredential(licenses!!.getJSONObject(index)) })
    } }

    suspend fun positiveList(context: Context): Result<List<PositiveItem>> = withContext(Dispatchers.IO) { runCatching {
        val items = data(request(context, "GET", "cross-border/positive-list")).optJSONArray("items")
        List(items?.length() ?: 0) { index -> items!!.getJSONObject(index).let { PositiveItem(it.optString("category"), it.optString("name"), it.optInt("taxRateBp")) } }
    } }

    data class Quota(val year: String, val usedFen: Int, val remainingFen: Int, val singleLimitFen: Int, val yearLimitFen: Int)
    /**
     * Reads the quota amounts as integers with optInt, so any missing amount becomes 0.
     */
    internal fun parseQuota(o: JSONObject) = Quota(o.optString("year"), o.optInt(""), o.optInt("remainingFen"), o.optInt("singleLimitFen"), o.optInt("yearLimitFen"))

    data class Quote(val category: String, val grossFen: Int, val taxFen: Int, val totalFen: Int, val rateBp: Int, val quota: Quota)
    suspend fun crossBorderQuote(context: Context, subjectId: String, category: String, grossFen: Int): Result<Quote> = withContext(Dispatchers.IO) { runCatching {
        // Posts the subject under "customerSubjectId". The reply carries the computed amounts and
        // a nested quota object.
        val o = data(request(context, "POST", "cross-border/quote", JSONObject().put("category", category).put("grossFen", grossFen).put("customerSubjectId", subjectId)))
        // getJSONObject throws when "quota" is missing, so unlike the optional fields it fails the
        // whole quote.
        Quote(o.optString("category"), o.optInt("grossFen"), o.optInt("taxFen"), o.optInt("totalFen"), o.optInt("rateBp"), parseQuota(o.getJSONObject("quota")))
    } }

    suspend fun crossBorderQuota(context: Context, subjectId: String): Result<Quota> = withContext(Dispatchers.IO) { runCatching {
        parseQuota(data(request(context, "GET", "cross-border/quota?subjectId=$subjectId")))
    } }

    data class CrossBorderOrder(val orderId: String, val orderNo: String, val grossFen: Int, val taxFen: Int, val totalFen: Int, val status: String, val declarationNo: String?, val merchantName: String, val customNotice: String, val returnWarehouses: List<String>)
    data class CrossBorderCatalogItem(
        val spuId: String,
        val name: String,
        val subtitle: String,
        val origin: String,
        val priceFen: Int,
        val taxFen: Int,
        val totalFen: Int,
        val taxRateBp: Int,
        val positiveCategory: String,
        val mode: String,
        val eta: String,
        val available: Boolean,
    )
    suspend fun crossBorderCatalog(context: Context): Result<List<CrossBorderCatalogItem>> = withContext(Dispatchers.IO) { runCatching {
        // A missing "items" array is replaced by an empty one, so an empty catalog returns an
        // empty list rather than failing.
        val items = data(request(context, "GET", "cross-border/catalog")).optJSONArray("items") ?: JSONArray()
        List(items.length()) { index ->
            val item = items.getJSONObject(index)
            CrossBorderCatalogItem(
                spuId = item.optString("spuId"),
                name = item.optString("name"),
                subtitle = item.optString("subtitle"),
                origin = item.optString("origin"),
                priceFen = item.optInt("priceFen"),
                taxFen = item.optInt("taxFen"),
                totalFen = item.optInt("totalFen"),
                taxRateBp = item.optInt("taxRateBp"),
                positiveCategory = item.optString("positiveCategory"),
                mode = item.optString("mode"),
                eta = item.optString("eta"),
                available = item.optBoolean("available", true),
            )
        }
    } }

    /**
     * Shared by create, list and single-order calls so all three map orders the same way.
     */
    private fun parseOrder(o: JSONObject) = CrossBorderOrder(
        o.optString("orderId"),
        o.optString("orderNo"),
        o.optInt("grossFen"),
        o.optInt("taxFen"),
        o.optInt("totalFen"),
        o.optString("status"),
        text(o, "declarationNo"),
        o.optString("merchantName"),
        o.optString("customNotice"),
        List(o.optJSONArray("returnWarehouses")?.length() ?: 0) { index -> o.optJSONArray("returnWarehouses")!!.optString(index) },
    )
    /**
     * Sends the same fields as the quote request plus merchantName, and parses the created order
     * from the reply's "data".
     */
    suspend fun createCrossBorderOrder(context: Context, subjectId: String, category: String, grossFen: Int, merchantName: String): Result<CrossBorderOrder> = withContext(Dispatchers.IO) { runCatching {
        val body = JSONObject().put("category", category).put("grossFen", grossFen).put("customerSubjectId", subjectId).put("merchantName", merchantName)
        parseOrder(data(request(context, "POST", "cross-border/orders", body)))
    } }
    suspend fun crossBorderOrders(context: Context, subjectId: String): Result<List<CrossBorderOrder>> = withContext(Dispatchers.IO) { runCatching {
        val list = data(request(context, "GET", "cross-border/orders?subjectId=$subjectId")).optJSONArray("items")
        List(list?.length() ?: 0) { index -> parseOrder(list!!.getJSONObject(index)) }
    } }
    suspend fun crossBorderOrder(context: Context, subjectId: String, orderId: String): Result<CrossBorderOrder> = withContext(Dispatchers.IO) { runCatching {
        parseOrder(data(request(context, "GET", "cross-border/orders/$orderId?subjectId=$subjectId")))
    } }
    /**
     * Returns the upstream state after asking the server to refresh it. When that state is
     * missing, null or blank, it falls back to a fixed status string.
     */
    suspend fun crossBorderRefresh(context: Context, subjectId: String, orderId: String): Result<String> = withContext(Dispatchers.IO) { runCatching {
        text(data(request(context, "POST", "cross-border/orders/$orderId/status-refresh", JSONObject().put("subjectId", subjectId))), "upstreamState") ?: "申报中"
    } }

    data class Citation(val citationId: String, val title: String, val edition: String, val page: String, val compiler: String, val sourceType: String)
    /**
     * Uses publicRequest, so citations load without a signed-in token. textId is URL-encoded into
     * the query.
     */
    suspend fun citations(textId: String): Result<List<Citation>> = withContext(Dispatchers.IO) { runCatching {
        val list = data(publicRequest("compliance/text-citations?textId=${URLEncoder.encode(textId, "UTF-8")}")).optJSONArray("items")
        List(list?.length() ?: 0) { index -> list!!.getJSONObject(index).let { Citation(it.optString("citationId"), it.optString("title"), it.optString("edition"), it.optString("page"), it.optString("compiler"), it.optString("sourceType")) } }
    } }
}
