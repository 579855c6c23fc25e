package com.vellenex.app.data.clinical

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

object ClinicalApi {
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    private fun endpoint(path: String) = (System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://service.example/si-api/v1/").trimEnd('/') + "/" + path.trimStart('/')

    private fun token(context: Context) = ProductionApi.token(context)?.takeIf { it.isNotBlank() }

    private fun request(context: Context, method: String, path: String, payload: JSONObject? = null): JSONObject {
        val bearer = token(context) ?: error("")
        val request = Request.Builder()
            .url(endpoint(path))
            .header("Authorization", "Bearer $bearer")
            .header("Content-Type", "application/json")
            .apply {
                if (method == "POST") post((payload ?: JSONObject()).toString().toRequestBody("application/json".toMediaType())) else get()
            }
            .build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // An unparsable body is treated as an empty object.
            val json = runCatching { JSONObject(body) }.getOrDefault(JSONObject())
            if (!response.isSuccessful) {
                val detail = json.optJSONObject("error")
                if (response.code == 501 || (response.code == 404 && detail?.optString("message").isNullOrEmpty())) {
                    throw FeatureUnavailableException("该服务暂未开通，请稍后再试")
                }
                if (response.code == 403 && detail?.optString("code") == "SUBJECT_NOT_BOUND") {
                    throw SubjectNotBoundException()
                }
                val message = detail?.optString("message")?.takeIf { it.isNotBlank() } ?: "${response.code}"
                error(message)
            }
            return json
        }
    }

    private fun data(json: JSONObject): JSONObject =
        json.optJSONObject("data") ?: error("服务端返回为空")

    fun hasSession(context: Context) = token(context) != null

    class FeatureUnavailableException(message: String) : IllegalStateException(message)

    class SubjectNotBoundException : IllegalStateException("该健康主体尚未与当前账号绑定，请先完成绑定")

    private fun JSONObject.nullableText(key: String): String? =
        if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    private fun parseIdentity(json: JSONObject) =
        RemoteIdentityStatus(
            verified = json.optBoolean("verified", false),
            verifiedAt = json.nullableText("verifiedAt"),
            expiresAt = json.nullableText("expiresAt"),
            provider = json.nullableText("provider"),
            reason = json.nullableText("reason"),
        )

    suspend fun identityStatus(context: Context, subjectId: String): Result<RemoteIdentityStatus> = withContext(Dispatchers.IO) { runCatching {
        parseIdentity(data(request(context, "GET", "identity/status?subjectId=$subjectId")))
    } }

    suspend fun verifyIdentity(
        context: Context,
        subjectId: String,
        idType: String,
        idNumber: String,
        realName: String,
        liveness: String,
    ): Result<RemoteIdentityStatus> = withContext(Dispatchers.IO) { runCatching {
        val body = JSONObject().put("subjectId", subjectId).put("idType", idType)
            .put("idNumber", idNumber).put("realName", realName).put("liveness", liveness)
        parseIdentity(data(request(context, "POST", "identity/verify", body)))
    } }

    suspend fun verifyPrescription(
        context: Context,
        subjectId: String,
        prescriptionId: String,
    ): Result<RemoteRxVerify> = withContext(Dispatchers.IO) { runCatching {
        val body = JSONObject().put("prescriptionId", prescriptionId).put("subjectId", subjectId)
        val json = data(request(context, "POST", "rx/verify", body))
        RemoteRxVerify(
            valid = json.optBoolean("valid", false),
            reason = json.nullableText("reason"),
            verifiedAt = json.optString("verifiedAt"),
            prescriptionId = json.nullableText("prescriptionId"),
        )
    } }

    suspend fun submitEncounter(
        context: Context,
        subjectId: String,
        subjectName: String,
        doctorId: String,
        visitType: String,
        reason: String,
        evidenceRefs: List<String>,
        documents: List<String>,
        diseaseId: String? = null,
        chiefComplaint: String = "",
        presentIllness: String = "",
        pastHistory: String = "",
        medication: String = "",
        questions: List<String> = emptyList(),
        symptomDiary: String = "",
    ): Result<RemoteEncounter> = withContext(Dispatchers.IO) { runCatching {
        val body = JSONObject()
            .put("subjectId", subjectId)
            .put("subjectName", subjectName)
            .put("doctorId", doctorId)
            .put("visitType", visitType)
            .put("reason", reason)
            .put("chiefComplaint", chiefComplaint)
            .put("presentIllness", presentIllness)
            .put("pastHistory", pastHistory)
            .put("medication", medication)
            .put("questions", JSONArray(questions))
            .put("symptomDiary", symptomDiary)
            .put("evidenceIds", JSONArray(evidenceRefs))
            .put("documentIds", JSONArray(documents))
        // The disease is only sent when a non-blank one was given.
        diseaseId?.takeIf { it.isNotBlank() }?.let { body.put("diseaseId", it) }
        parseEncounter(data(request(context, "POST", "consultation/encounter", body)))
    } }

    suspend fun encounters(context: Context, subjectId: String): Result<List<RemoteEncounter>> = withContext(Dispatchers.IO) { runCatching {
        val json = data(request(context, "GET", "encounters?subjectId=$subjectId"))
        val items = json.optJSONArray("items") ?: JSONArray()
        buildList {
            for (i in 0 until items.length()) add(parseEncounter(items.getJSONObject(i)))
        }
    } }

}
