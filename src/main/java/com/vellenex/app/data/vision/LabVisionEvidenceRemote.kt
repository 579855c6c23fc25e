/*
 * Sends user-confirmed lab items to the evidence endpoint, one JSON POST per item with a non-blank
 * name, and reports how many were tried and how many succeeded. pushConfirmed checks its input and
 * the token, then builds a statement and body for each row and sends it through the shared client.
 * endpoint builds the URL, and idempotencyKey derives a per-row key from subject, item name and
 * request id, so repeating a request id repeats the keys.
 */
package com.vellenex.app.data.vision

import android.content.Context
import com.vellenex.app.api.ProductionApi
import com.vellenex.app.data.journey.JourneyStore
import java.time.Instant
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.io.use
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Skickar bekräftade labbvärden till SI-API som evidensrader.
 *
 * Utan token sker inget API-anrop.
 */
object LabVisionEvidenceRemote {

    private val client =
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()

    /**
     * When the token is missing, attempted is items.size and includes blank-named rows; otherwise
     * it counts only rows with a non-blank name.
     */
    data class PushResult(
        val attempted: Int,
        val succeeded: Int,
        /** Orsakskod, eller null när minst en rad lyckades. */
        val note: String?,
    )

    private fun endpoint(path: String): String =
        (System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://api.example/si-api/v1/").trimEnd('/') + "/" + path.trimStart('/')

    /**
     * Only the first 12 chars of subjectId are used, and the whole key is cut to 80 chars. For
     * example, subject "abc", name "Hb" (hashCode 72*31+98 = 2330) and request "r1" give
     * "lab-vision-abc-2330-r1".
     */
    fun idempotencyKey(subjectId: String, itemName: String, requestId: String): String =
        "lab-vision-${subjectId.take(12)}-${itemName.hashCode()}-$requestId".take(80)

    /**
     * POST:ar varje rad i [items] med icke-tomt namn. Körs på IO-tråd.
     * Enskilda fel påverkar bara den raden.
     */
    suspend fun pushConfirmed(
        context: Context,
        subjectId: String,
        items: List<JourneyStore.LabVisionConfirmItem>,
        requestId: String,
    ): PushResult = withContext(Dispatchers.IO) {
        if (subjectId.isBlank() || items.isEmpty()) {
            return@withContext PushResult(0, 0, "empty")
        }
        // Without a usable token, nothing is sent and every item counts as attempted but failed.
        val token = ProductionApi.token(context)?.takeIf { it.isNotBlank() }
            ?: return@withContext PushResult(items.size, 0, "offline_or_unsigned")
        // One timestamp is shared by all rows: it is confirmed_at for each row and observed_at
        // when a row has no specimen date.
        val observedAt = Instant.now().toString()
        var ok = 0
        items.forEach { it ->
            val name = it.name
            if (name.isBlank()) return@forEach
            // Name "Hb", value "140" and unit "g/L" give "Hb = 140 g/L". Blank parts are left out.
            val stmt = buildString {
                append(name)
                if (!it.value.isNullOrBlank()) append(" = ").append(it.value)
                if (!it.unit.isNullOrBlank()) append(' ').append(it.unit)
            }.take(200)
            val specimenDate = it.specimenDate?.takeIf { s -> s.isNotBlank() } ?: observedAt
            val body = JSONObject()
                .put("subject_id", subjectId)
                .put("statement", stmt)
                .put("observed_at", specimenDate)
                .put(
                    "source",
                    JSONObject()
                        .put("kind", "report")
                        .put("channel", "lab_vision")
                        .put("request_id", requestId.take(64)),
                )
                .put("raw_value", it.value)
                .put("unit_code", it.unit)
                .put("domain", "")
                .put("hdeb_status", if (it.needsReview) "needs_review" else "confirmed")
                .put("confidence_kind", "user_confirmed")
                .put("confirmed_by", "user")
                .put("confirmed_at", observedAt)
                .put(
                    "quality_code",
                    if (it.needsReview) "needs_review" else "good",
                )
                .put("purpose_ref", "lab_vision_confirm")
            val reqBuilder = Request.Builder()
                .url(endpoint("/evidence"))
                .header("Authorization", "Bearer $token")
                .header("Content-Type", "application/json")
                .header("Idempotency-Key", idempotencyKey(subjectId, name, requestId))
                .post(body.toString().toRequestBody("application/json".toMediaType()))
                .build()
            // A thrown network error or a non-2xx status counts as a failure for this row only,
            // and use closes the response body.
            val good = runCatching {
                client.newCall(reqBuilder).execute().use { resp -> resp.isSuccessful }
            }.getOrDefault(false)
            if (good) ok++
        }
        // The note is set only when no row succeeded.
        val remark = if (ok == 0) {
            "remote_failed_local_ok"
        } else {
            null
        }
        PushResult(items.count { it.name.isNotBlank() }, ok, remark)
    }
}
