/*
 * Sends a base64 lab report image as JSON to a backend vision endpoint and maps the reply into a
 * LabVisionResult holding LabItem rows. recognizeLabReport checks the ops flag, then fetches an
 * auth token and builds the POST body. It runs the call on the IO dispatcher through the shared
 * client and hands the returned items array to parseItems. Exceptions thrown inside the call,
 * including HTTP errors raised on purpose, come back as a failed Result rather than being thrown.
 */
package com.vellenex.app.data.vision

import android.content.Context
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.domain.care.OpsFeatureFlags
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Lab report vision client. The report image leaves the device only when the ops flag
 * `OpsFlags.kimiLabVision` is on and an auth token is available. No call happens while the flag is off.
 */
object LabVisionApi {
    /**
     * One client is shared by every call, so OkHttp can reuse its connections; reads may take four
     * times as long as connecting.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private fun endpoint(path: String): String = ((System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://api.example/si-api/v1/").trimEnd('/') + "/" + path.trimStart('/'))

    /**
     * Nullable fields are null when the server sent a blank value or the literal text "null".
     */
    data class LabItem(
        val name: String,
        val value: String?,
        val unit: String?,
        val refRange: String?,
        val specimenDate: String?,
        val confidence: Double,
        val needsReview: Boolean,
    )

    data class LabVisionResult(
        val ok: Boolean,
        val provider: String,
        val hospital: String?,
        val items: List<LabItem>,
        val latencyMs: Long,
        val requestId: String,
        val userMustConfirm: Boolean,
        val note: String?,
        val error: String?,
        val manualFallback: Boolean,
    )

    /**
     * Recognises an uploaded lab report photo. The upload never runs while the ops flag is off.
     */
    suspend fun recognizeLabReport(context: Context, imageBase64: String, mimeType: String = "image/jpeg", subjectId: String? = null): Result<LabVisionResult> =
        withContext(Dispatchers.IO) {
            // Wraps the whole request, so both thrown errors and error() calls below become
            // Result.failure.
            runCatching {
                // With the flag off this returns a successful Result flagged for manual fallback,
                // and no network request is made.
                if (!OpsFeatureFlags.state.value.kimiLabVision) {
                    return@runCatching LabVisionResult(ok = false, provider = "manual_fallback", hospital = null, items = emptyList(), latencyMs = 0L, requestId = "", userMustConfirm = true, note = "", error = "flag_off", manualFallback = true)
                }
                val token = ProductionApi.token(context)
                // A missing or blank token fails before any request is built.
                if (token.isNullOrBlank()) error("")
                val body = JSONObject().put("image_base64", imageBase64).put("mime_type", mimeType)
                // subject_id is only sent when it is non-blank.
                if (!subjectId.isNullOrBlank()) body.put("subject_id", subjectId)
                val req = Request.Builder()
                    .url(endpoint("/vision/lab-report"))
                    .header("Authorization", "Bearer $token")
                    .header("Content-Type", "application/json")
                    .post(body.toString().toRequestBody("application/json".toMediaType()))
                    .build()
                // use closes the response even when error() throws inside the block.
                client.newCall(req).execute().use { resp ->
                    val text = resp.body?.string().orEmpty()
                    // A body that is not valid JSON becomes an empty object, so the error branch
                    // can still report the status code.
                    val json = runCatching { JSONObject(text) }.getOrElse { JSONObject() }
                    if (!resp.isSuccessful) {
                        // For example, a 401 with no error.message fails with the message "401".
                        val msg = json.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() } ?: "${resp.code}"
                        error(msg)
                    }
                    // A missing data object falls back to defaults: provider "stub",
                    // userMustConfirm true, no items.
                    val d = json.optJSONObject("data") ?: JSONObject()
                    val provider = d.optString("provider", "stub")
                    LabVisionResult(
                        ok = d.optBoolean("", false),
                        provider = provider,
                        hospital = d.optString("hospital").takeIf { it.isNotBlank() },
                        items = parseItems(d.optJSONArray("items")),
                        latencyMs = d.optLong("latencyMs", d.optLong("latency_ms")),
                        requestId = d.optString("requestId", d.optString("request_id")),
                        userMustConfirm = d.optBoolean("user_must_confirm", true),
                        note = d.optString("note").takeIf { it.isNotBlank() },
                        error = d.optString("error").takeIf { it.isNotBlank() },
                        manualFallback = provider == ("manual_fallback") || !d.optBoolean("", false),
                    )
                }
            }
        }

    /**
     * Returns an empty list for a null array and skips any entry that is not a JSON object.
     */
    private fun parseItems(arr: JSONArray?): List<LabItem> {
        if (arr == null) return emptyList()
        val out = mutableListOf<LabItem>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Each field prefers the camelCase key and falls back to the snake_case one;
            // needsReview defaults to true and confidence to 0.0 when absent.
            out.add(
                LabItem(
                    name = o.optString("name"),
                    value = o.optString("value").takeIf { it.isNotBlank() && it != "null" },
                    unit = o.optString("unit").takeIf { it.isNotBlank() && it != "null" },
                    refRange = o.optString("refRange", o.optString("ref_range")).takeIf { it.isNotBlank() && it != "null" },
                    specimenDate = o.optString("specimenDate", o.optString("specimen_date")).takeIf { it.isNotBlank() && it != "null" },
                    confidence = o.optDouble("confidence", 0.0),
                    needsReview = o.optBoolean("needsReview", o.optBoolean("needs_review", true)),
                ),
            )
        }
        return out
    }
}
