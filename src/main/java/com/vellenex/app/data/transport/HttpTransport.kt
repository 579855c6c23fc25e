/*
 * Sends named operations over HTTP and turns each response into an FsResult. request builds the
 * URL from baseUrl, the operation and encoded params, sends a Gson JSON body by POST or nothing by
 * GET, and runs the blocking OkHttp call on the IO dispatcher. It then passes the status and body
 * text to parse. parse unwraps a success or builds an error code and message from several fallback
 * fields. All calls on one instance share its Gson and OkHttpClient.
 */
package com.vellenex.app.data.transport

import com.vellenex.app.api.ApiClient
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.IOException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Real transport backed by the `si-api` REST facade.
 *
 * Maps an operation to:  {baseUrl}/{operation}
 *   - with a request-data DTO as JSON body  → POST
 *   - without a body                        → GET
 *
 * The facade wraps payloads in an envelope:
 *   success  → { "data": <payload>, "message": "..." }      → we hand back the `data` node
 *   failure  → { "error": { "code", "message" }, "detail" } → FsResult.Err
 * Network failure → FsResult.Err NETWORK_ERROR
 */
class HttpTransport(private val api: ApiClient) : FsTransport {

    private val gson = Gson()
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC })
        .build()

    private val baseUrl: String = (System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://service.example/si-api/v1/").trimEnd('/')

    override suspend fun request(operation: String, params: Map<String, String>, body: Any?): FsResult =
        withContext(Dispatchers.IO) {
            val url = buildUrl(operation, params)
            val builder = Request.Builder()
                .url(url)
                .addHeader("Accept", "application/json")
            if (body != null) {
                val json = gson.toJson(body)
                builder.method("POST", json.toRequestBody(JSON_MEDIA_TYPE))
                    .addHeader("Content-Type", "application/json; charset=utf-8")
            } else {
                builder.method("GET", null)
            }
            try {
                // use closes the response after the body string has been read inside the block.
                client.newCall(builder.build()).execute().use { resp ->
                    parse(resp.isSuccessful, resp.code, resp.message, resp.body?.string())
                }
            } catch (e: IOException) {
                // Network failures pass true as the third argument, while HTTP error statuses in
                // parse pass false.
                FsResult.Err("NETWORK_ERROR", e.message ?: "", true)
            }
        }

    private fun parse(successful: Boolean, code: Int, message: String, text: String?): FsResult {
        // A null or blank body, or text that is not valid JSON, leaves root null instead of
        // throwing.
        val root = if (!text.isNullOrBlank()) {
            runCatching { gson.fromJson(text, JsonElement::class.java) }.getOrNull()
        } else null
        val obj = root as? JsonObject

        return if (successful) {
            val data = obj?.get("data")
            // A body that is not an object, or has no "data" key, is returned whole, and that may
            // be null.
            FsResult.Ok(data ?: root)
        } else {
            val errObj = obj?.get("error")?.takeIf { it.isJsonObject }?.asJsonObject
            // For example, a 404 with no JSON body gives the code "HTTP_404".
            val errCode = errObj.str("code") ?: obj.str("error_code") ?: "HTTP_$code"
            val errMsg = errObj.str("message") ?: obj.str("message")
                ?: obj?.get("detail")?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
                ?: message.ifBlank { "" }
            FsResult.Err(errCode, errMsg, false)
        }
    }

    private fun buildUrl(operation: String, params: Map<String, String>): String {
        val url = "${baseUrl}/${operation.trimStart('/')}"
        if (params.isEmpty()) return url
        // Keys and values are form-encoded, so {"q": "a b"} becomes "q=a+b".
        val q = params.entries.joinToString("&") { (k, v) ->
            "${encode(k)}=${encode(v)}"
        }
        return "$url?$q"
    }

    private fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Returns null for a null object, a missing key or a non-primitive value, which lets the
     * fallback chains go on to the next source.
     */
    private fun JsonObject?.str(key: String): String? =
        this?.get(key)?.takeIf { it.isJsonPrimitive }?.asString

    companion object {
        private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    }
}
