/*
 * Sends a base64 image to a backend identification endpoint using the stored login token, and
 * turns the JSON reply into candidate herbs with confidences, look-alikes and safety text.
 * identify runs on the IO dispatcher and returns failures as a failed Result instead of throwing,
 * whether the cause is a missing login, an HTTP error or a reply without data. toJson and fromJson
 * convert a result to and from a JSON object with the same keys as the reply's data object.
 * manualFallback is never written; it is derived from provider each time a result is read.
 */
package com.vellenex.app.data.herbs

import android.content.Context
import com.vellenex.app.api.ProductionApi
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
 * 中草药智能识别
 * 调用后端 /vision/herb-identify，返回中药候选列表 + 易混淆品对比。
 */
object HerbLensApi {

    /**
     * A look-alike herb paired with the text that tells it apart from the candidate.
     */
    data class Confusable(
        val name: String,
        val reason: String
    )

    /**
     * Both parsers clamp confidence into 0.0..1.0, so any threshold on it compares against that
     * range.
     */
    data class Candidate(
        val name: String,               // 名称
        val aliases: List<String>,      // 别名
        val part: String,               // 识别出的药用部位
        val confidence: Double,         // 0.0 ~ 1.0，越大越像
        val confusable: List<Confusable>, // 易混淆品及区别
        val notes: String               // 识别要点
    ) {
        /** 置信度标签 */
        val toneLabel: String
            get() = when {
                // Branches are checked from the highest threshold down, so 0.8 takes the first,
                // 0.5 the second and 0.3 falls to else.
                confidence >= 0.75 -> ""
                confidence >= 0.45 -> ""
                else -> ""
            }
    }

    /**
     * error is null whenever the source error text was missing or blank, and manualFallback is
     * true only when provider is exactly "manual_fallback".
     */
    data class HerbLensResult(
        val ok: Boolean,
        val provider: String,           // manual_fallback 表示兜底
        val candidates: List<Candidate>,
        val reason: String,
        val safety: String,             // 安全提示文案
        val note: String,
        val latencyMs: Long,
        val error: String?,
        val manualFallback: Boolean
    )

    // 图片识别需要较长超时；read 拉长到 60s
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private fun endpoint(path: String): String = (System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://herbs.example/si-api/v1/").trimEnd('/') + "/" + path.trimStart('/')

    /** JSONArray → List<String>（仅取非空白字符串） */
    private fun JSONArray?.toStringList(): List<String> {
        // A null array gives an empty list, so callers can pass optJSONArray results straight in.
        if (this == null) return emptyList()
        val out = ArrayList<String>(length())
        for (i in 0 until length()) {
            // Blank entries are dropped, so ["a", " ", "b"] becomes [a, b].
            optString(i).takeIf { it.isNotBlank() }?.let { out.add(it) }
        }
        return out
    }

    /**
     * 调用后端识别。mimeType 默认 image/jpeg。
     */
    suspend fun identify(
        context: Context,
        imageBase64: String,
        mimeType: String = "image/jpeg"
    ): Result<HerbLensResult> = withContext(Dispatchers.IO) {
        // Every exception thrown inside, including the login check and HTTP errors, becomes
        // Result.failure, so the caller must inspect the Result.
        runCatching {
            // A null or blank token fails the call before any network request is made.
            val token = ProductionApi.token(context)?.takeIf { it.isNotBlank() }
                ?: throw IllegalStateException("未登录，无法使用识别")
            val body = JSONObject()
                .put("image_base64", imageBase64)
                .put("mime_type", mimeType)
                .toString()
                .toRequestBody("application/json".toMediaType())
            val request = Request.Builder()
                .url(endpoint("vision/herb-identify"))
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer $token")
                .post(body)
                .build()
            // execute blocks, which is why the call runs on Dispatchers.IO; use closes the
            // response whichever way the block exits.
            client.newCall(request).execute().use { response ->
                val raw = response.body?.string().orEmpty()
                // A body that is not JSON becomes an empty object, so the error path below can
                // still build a message.
                val json = runCatching { JSONObject(raw) }.getOrElse { JSONObject() }
                if (!response.isSuccessful) {
                    // The server's error.message is preferred; otherwise the message is the status
                    // code alone, such as "401".
                    val msg = json.optJSONObject("error")?.optString("message")?.takeIf { it.isNotBlank() }
                        ?: "${response.code}"
                    throw IllegalStateException(msg)
                }
                // A successful status whose body has no data object is still treated as a failure.
                val data = json.optJSONObject("data") ?: throw IllegalStateException("识别服务返回为空")
                val rawCandidates = data.optJSONArray("candidates") ?: JSONArray()
                val candidates = ArrayList<Candidate>(rawCandidates.length())
                for (i in 0 until rawCandidates.length()) {
                    // A non-object entry makes getJSONObject throw, which fails the whole call.
                    // fromJson skips such entries instead.
                    val obj = rawCandidates.getJSONObject(i)
                    val rawConf = obj.optJSONArray("confusable") ?: JSONArray()
                    val conf = ArrayList<Confusable>(rawConf.length())
                    for (j in 0 until rawConf.length()) {
                        val co = rawConf.getJSONObject(j)
                        conf.add(Confusable(co.optString("name"), co.optString("reason")))
                    }
                    candidates.add(
                        Candidate(
                            name = obj.optString("name"),
                            aliases = obj.optJSONArray("aliases").toStringList(),
                            part = obj.optString("part").ifBlank { "" },
                            confidence = obj.optDouble("confidence", 0.0).coerceIn(0.0, 1.0),
                            confusable = conf,
                            notes = obj.optString("notes")
                        )
                    )
                }
                // Only candidates with a non-blank name are kept, so the list can end up shorter
                // than the server's array.
                HerbLensResult(
                    ok = data.optBoolean(""),
                    provider = data.optString("provider"),
                    // 丢弃名称为空的候选
                    candidates = candidates.filter { it.name.isNotBlank() },
                    reason = data.optString("reason"),
                    safety = data.optString("safety"),
                    note = data.optString("note"),
                    latencyMs = data.optLong("latencyMs"),
                    error = data.optString("error").takeIf { it.isNotBlank() },
                    manualFallback = data.optString("provider") == "manual_fallback"
                )
            }
        }
    }

    /** Stored form of a result (HerbLensHistory): the same keys the identify response carries. */
    fun toJson(result: HerbLensResult): JSONObject {
        val candidates = JSONArray()
        for (c in result.candidates) {
            val confusable = JSONArray()
            // Each look-alike is written with the same name and reason keys that the parsers read.
            for (co in c.confusable) confusable.put(JSONObject().put("name", co.name).put("reason", co.reason))
            candidates.put(
                JSONObject()
                    .put("name", c.name)
                    .put("aliases", JSONArray(c.aliases))
                    .put("part", c.part)
                    .put("confidence", c.confidence)
                    .put("confusable", confusable)
                    .put("notes", c.notes),
            )
        }
        // A null error is written as "", which fromJson's blank check turns back into null.
        // manualFallback is left out because fromJson derives it again from provider.
        return JSONObject()
            .put("ok", result.ok)
            .put("provider", result.provider)
            .put("candidates", candidates)
            .put("reason", result.reason)
            .put("safety", result.safety)
            .put("note", result.note)
            .put("latencyMs", result.latencyMs)
            .put("error", result.error ?: "")
    }

    /** Reads back what [toJson] stored. */
    fun fromJson(o: JSONObject): HerbLensResult {
        val rawCandidates = o.optJSONArray("candidates") ?: JSONArray()
        val candidates = ArrayList<Candidate>(rawCandidates.length())
        for (i in 0 until rawCandidates.length()) {
            // Non-object entries in stored data are skipped rather than failing the read. Names
            // are not filtered here, so blank-named candidates in the stored JSON would be kept.
            val obj = rawCandidates.optJSONObject(i) ?: continue
            val rawConf = obj.optJSONArray("confusable") ?: JSONArray()
            val conf = ArrayList<Confusable>(rawConf.length())
            for (j in 0 until rawConf.length()) {
                val co = rawConf.optJSONObject(j) ?: continue
                conf.add(Confusable(co.optString("name"), co.optString("reason")))
            }
            candidates.add(
                Candidate(
                    name = obj.optString("name"),
                    aliases = obj.optJSONArray("aliases").toStringList(),
                    part = obj.optString("part"),
                    confidence = obj.optDouble("confidence", 0.0).coerceIn(0.0, 1.0),
                    confusable = conf,
                    notes = obj.optString("notes"),
                ),
            )
        }
        // ok is read from the "ok" key that toJson writes.
        return HerbLensResult(
            ok = o.optBoolean("ok"),
            provider = o.optString("provider"),
            candidates = candidates,
            reason = o.optString("reason"),
            safety = o.optString("safety"),
            note = o.optString("note"),
            latencyMs = o.optLong("latencyMs"),
            error = o.optString("error").takeIf { it.isNotBlank() },
            manualFallback = o.optString("provider") == "manual_fallback",
        )
    }
}
