/*
 * Talks to a clinical backend over HTTP for the signed-in account and turns its JSON replies into
 * the nested data classes declared here. Each public suspend call switches to the IO dispatcher
 * and hands off to a private helper, or builds the request inline. The helper builds a path, plus
 * a JSON body for POSTs, and sends it through request, which adds the bearer token and turns error
 * statuses into exceptions. It then unwraps the reply's data object with data and maps fields with
 * opt getters, so missing fields become empty strings, zero, false or null. Thrown errors are
 * caught into a Result. The only shared state is the single OkHttp client; the token is looked up
 * again on every call.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import android.util.Base64
import com.vellenex.app.api.ProductionApi
import java.net.URLEncoder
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
 * Client for the clinical REST API (clinical/...). Every public call runs its request on the IO
 * dispatcher and reports its outcome as a [Result] rather than throwing.
 */
object ClinicalApi {
    /**
     * One client is shared by every call, so connections are pooled. A connect stall fails after 8
     * seconds and a stalled read after 15; both surface as exceptions that the callers catch into
     * a failed Result.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(8, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Joins a base URL and a relative path with exactly one slash between them. The base comes
     * from the system property vellenex.backend with the API prefix appended, or else from the
     * fixed default base. Trimming both sides means a leading slash in path is harmless:
     * "/clinical/x" and "clinical/x" produce the same URL.
     */
    private fun endpoint(path: String) = (System.getProperty("vellenex.backend")?.let { "$it/si-api/v1/" } ?: "https://service.example/si-api/v1/").trimEnd('/') + "/" + path.trimStart('/')

    /**
     * A blank token is treated the same as no token, so the result is either null or a usable
     * bearer value.
     */
    private fun token(context: Context) = ProductionApi.token(context)?.takeIf { it.isNotBlank() }

    /**
     * Sends one synchronous call and returns the whole parsed JSON envelope on any 2xx status. It
     * blocks the calling thread, so it must run off the main thread; every caller here reaches it
     * inside withContext(Dispatchers.IO). Only "POST" sends a body; any other method string
     * becomes a GET. On failure it throws FeatureUnavailableException, SubjectNotBoundException or
     * a plain IllegalStateException. Callers usually pass the result to data.
     */
    internal fun request(context: Context, method: String, path: String, body: JSONObject? = null): JSONObject {
        // Without a token nothing is sent: error throws IllegalStateException, which becomes a
        // failed Result in every public call, so callers can check hasSession first.
        val bearer = token(context) ?: error("")
        // The Content-Type header is set on GETs as well, because one builder chain serves both
        // methods.
        val request = Request.Builder()
            .url(endpoint(path))
            .header("Authorization", "Bearer $bearer")
            .header("Content-Type", "application/json")
            .apply {
                // A POST with a null body still sends an empty JSON object, so the server always
                // receives valid JSON.
                if (method == "POST") post((body ?: JSONObject()).toString().toRequestBody("application/json".toMediaType())) else get()
            }
            .build()
        // use closes the response even when one of the throws below fires, so the pooled
        // connection is released on every path.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            // An unparsable body is treated as an empty object.
            val json = runCatching { JSONObject(body) }.getOrDefault(JSONObject())
            // Error statuses are classified in order: feature unavailable, then subject not bound,
            // then a generic message. The first rule that matches wins.
            if (!response.isSuccessful) {
                // The server's error details are expected under an "error" object; when it is
                // absent, detail is null and only the status code drives the choice.
                val detail = json.optJSONObject("error")
                // A 501, or a 404 that carries no error message, means the endpoint itself is not
                // offered. Example: a 404 with body {} gives FeatureUnavailableException. A 404
                // with {"error":{"message":"no record"}} skips this rule and fails with "no
                // record".
                if (response.code == 501 || (response.code == 404 && detail?.optString("message").isNullOrEmpty())) {
                    throw FeatureUnavailableException("该服务暂未开通，请稍后再试")
                }
                // Only the pairing of 403 with error code SUBJECT_NOT_BOUND gets its own type; any
                // other 403 falls through to the generic message.
                if (response.code == 403 && detail?.optString("code") == "SUBJECT_NOT_BOUND") {
                    throw SubjectNotBoundException()
                }
                // Uses the server's message when it is non-blank, else the bare status code.
                // Example: a 500 with no error object throws IllegalStateException("500").
                val message = detail?.optString("message")?.takeIf { it.isNotBlank() } ?: "${response.code}"
                error(message)
            }
            // The whole envelope is returned, not just data, so callers that only need success can
            // ignore the payload.
            return json
        }
    }

    /**
     * Unwraps the envelope's "data" object. A missing or non-object data fails the call with a
     * fixed Chinese message. Helpers call this even when they discard the result, so those calls
     * also require a data object in the reply.
     */
    internal fun data(json: JSONObject): JSONObject =
        json.optJSONObject("data") ?: error("服务端返回为空")

    /**
     * Reports only whether a non-blank token is stored locally. It makes no network call and does
     * not check that the server still accepts the token.
     */
    fun hasSession(context: Context) = token(context) != null

    /**
     * Subclasses IllegalStateException, so it reaches callers inside a failed Result; they can
     * tell "service not offered" apart from other failures with an is-check.
     */
    class FeatureUnavailableException(message: String) : IllegalStateException(message)

    /**
     * 健康主体尚未与当前账号绑定时抛出，提示用户先完成账号绑定。
     * 输出为调用方可直接展示的中文 [IllegalStateException]。
     */
    class SubjectNotBoundException : IllegalStateException("该健康主体尚未与当前账号绑定，请先完成绑定")

    /**
     * isNull is true both for a missing key and for JSON null; a present but blank string also
     * maps to null. Example: {"reason":""} and {} both give null, while {"reason":"expired"} gives
     * "expired".
     */
    private fun JSONObject.nullableText(key: String): String? =
        if (isNull(key)) null else optString(key).takeIf { it.isNotBlank() }

    /**
     * Missing "verified" defaults to false, so an empty data object reads as unverified with every
     * other field null.
     */
    private fun parseIdentity(json: JSONObject) =
        RemoteIdentityStatus(
            verified = json.optBoolean("verified", false),
            verifiedAt = json.nullableText("verifiedAt"),
            expiresAt = json.nullableText("expiresAt"),
            provider = json.nullableText("provider"),
            reason = json.nullableText("reason"),
        )

    /**
     * Uses the camelCase query name subjectId and a path outside clinical/, unlike the later
     * snake_case clinical calls.
     */
    suspend fun identityStatus(context: Context, subjectId: String): Result<RemoteIdentityStatus> = withContext(Dispatchers.IO) { runCatching {
        parseIdentity(data(request(context, "GET", "identity/status?subjectId=$subjectId")))
    } }

    /**
     * Posts the identity details in one JSON body and returns the status the server computes,
     * parsed the same way as identityStatus.
     */
    suspend fun verifyIdentity(
        context: Context,
        subjectId: String,
        idType: String,
        idNumber: String,
        realName: String,
        liveness: String,
    ): Result<RemoteIdentityStatus> = withContext(Dispatchers.IO) { runCatching {
        // Each put returns the same JSONObject, so the chain builds one body; keys are camelCase
        // to match this endpoint.
        val body = JSONObject().put("subjectId", subjectId).put("idType", idType)
            .put("idNumber", idNumber).put("realName", realName).put("liveness", liveness)
        // A reply without a data object fails even on a 2xx, because data throws.
        parseIdentity(data(request(context, "POST", "identity/verify", body)))
    } }

    /**
     * Asks the server whether a prescription's signature checks out for the given subject.
     */
    suspend fun verifyPrescription(
        context: Context,
        subjectId: String,
        prescriptionId: String,
    ): Result<RemoteRxVerify> = withContext(Dispatchers.IO) { runCatching {
        // The leading slash on the path is removed by endpoint, so this resolves under the same
        // base as every other call.
        val json = ClinicalApi.data(
            ClinicalApi.request(
                context,
                "GET",
                "/clinical/prescriptions/$prescriptionId/verify?subject_id=$subjectId",
            ),
        )
        // verified defaults to false when absent. Every other field is null when missing, JSON
        // null or blank, via nullableText.
        ClinicalApi.RemoteRxVerify(
            verified = json.optBoolean("verified", false),
            reason = json.nullableText("reason"),
            signerId = json.nullableText("signerId"),
            certSerial = json.nullableText("certSerial"),
            signedAt = json.nullableText("signedAt"),
            reviewStatus = json.nullableText("reviewStatus"),
        )
    } }

    /**
     * Creates a consultation encounter. Optional text fields default to empty strings and are
     * still sent, so the server receives every key except, in some cases, subjectName and
     * diseaseId.
     */
    suspend fun submitEncounter(
        context: Context,
        subjectId: String,
        subjectName: String?,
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
        // Keys are camelCase, while the returned encounter is read with snake_case keys in
        // parseEncounter. The list parameters are sent under renamed keys evidenceIds and
        // documentIds.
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
        // The reply's data must be an encounter object; parseEncounter maps it, and missing fields
        // take its defaults.
        data(request(context, "POST", "consultation/encounter", body)).parseEncounter()
    } }

    /**
     * Lists the subject's encounters; a data object with no "items" array yields an empty list
     * rather than a failure.
     */
    suspend fun encounters(context: Context, subjectId: String): Result<List<RemoteEncounter>> = withContext(Dispatchers.IO) { runCatching {
        val json = data(request(context, "GET", "encounters?subjectId=$subjectId"))
        // A missing items array is replaced by an empty one, so the loop below runs zero times.
        val items = json.optJSONArray("items") ?: JSONArray()
        buildList {
            // getJSONObject throws on a non-object element, which fails the whole call instead of
            // skipping that entry.
            for (i in 0 until items.length()) add(items.getJSONObject(i).parseEncounter())
        }
    } }

    /**
     * This and the wrappers below only switch to the IO dispatcher and delegate; the REST details
     * live in the private helpers further down.
     */
    suspend fun records(context: Context, subjectId: String): Result<List<RemoteRecord>> =
        withContext(Dispatchers.IO) { fetchRecords(context, subjectId) }

    /**
     * Delegates to fetchPrescriptions, which maps each item with parsePrescription.
     */
    suspend fun prescriptions(context: Context, subjectId: String): Result<List<RemotePrescription>> =
        withContext(Dispatchers.IO) { fetchPrescriptions(context, subjectId) }

    /** Events after the given cursor. */
    suspend fun events(context: Context, subjectId: String, after: String? = null): Result<List<RemoteEvent>> =
        withContext(Dispatchers.IO) { fetchEvents(context, subjectId, after) }

    /**
     * Cancels on the server and returns the encounter as the server now reports it.
     */
    suspend fun cancelEncounter(context: Context, encounterId: String): Result<RemoteEncounter> =
        withContext(Dispatchers.IO) { cancelEncounterRemote(context, encounterId) }

    /**
     * fetchFollowUps switches dispatcher itself as well; doing it twice has no effect beyond the
     * first switch.
     */
    suspend fun followUps(context: Context, subjectId: String): Result<List<RemoteFollowUp>> =
        withContext(Dispatchers.IO) { fetchFollowUps(context, subjectId) }

    /**
     * The helper takes taskId before subjectId, so the arguments are reordered here; swapping them
     * would post to the wrong task path.
     */
    suspend fun setFollowUpDone(
        context: Context,
        subjectId: String,
        taskId: String,
        done: Boolean,
    ): Result<Unit> = withContext(Dispatchers.IO) { updateFollowUpDone(context, taskId, subjectId, done) }

    /**
     * Delegates to fetchSupplementRequests, which parses each item with parseSupplement.
     */
    suspend fun supplementRequests(context: Context, subjectId: String): Result<List<RemoteSupplementRequest>> =
        withContext(Dispatchers.IO) { fetchSupplementRequests(context, subjectId) }

    /**
     * The helper's parameter order is requestId then subjectId, matched here.
     */
    suspend fun submitSupplement(
        context: Context,
        subjectId: String,
        requestId: String,
    ): Result<RemoteSupplementRequest> =
        withContext(Dispatchers.IO) { sendSupplement(context, requestId, subjectId) }

    /**
     * Reads snake_case keys. Every field falls back to an empty string, and items drops blank
     * entries through strings().
     */
    private fun parseSupplement(item: JSONObject): RemoteSupplementRequest = RemoteSupplementRequest(
        requestId = item.optString("request_id"),
        encounterId = item.optString("encounter_id"),
        subjectId = item.optString("subject_id"),
        items = item.optJSONArray("items").strings(),
        note = item.optString("note"),
        status = item.optString("status"),
        createdAt = item.optString("created_at"),
    )

    /**
     * Note the swap: this wrapper takes subjectId before encounterId, while fetchOutcome takes
     * encounterId first.
     */
    suspend fun outcome(context: Context, subjectId: String, encounterId: String): Result<RemoteOutcome> =
        withContext(Dispatchers.IO) { fetchOutcome(context, encounterId, subjectId) }

    /**
     * Returns the advice as it stands after acknowledgement, with ackAt and ackBy filled if the
     * server set them.
     */
    suspend fun ackAdvice(
        context: Context,
        subjectId: String,
        adviceId: String,
    ): Result<RemoteAdvice> = withContext(Dispatchers.IO) {
        ackAdviceRequest(context, adviceId, subjectId)
    }

    /**
     * The return type comes from dispensingsRequest, which builds the nested item lists.
     */
    suspend fun dispensings(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDispensing>> = withContext(Dispatchers.IO) {
        dispensingsRequest(context, subjectId)
    }

    /**
     * The decoction list is parsed in decoctionsRequest, where a blank temp_trace becomes
     * "not_connected".
     */
    suspend fun decoctions(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDecoction>> = withContext(Dispatchers.IO) {
        decoctionsRequest(context, subjectId)
    }

    // A blank or literal "null" ack field means the advice has not been acknowledged.
    internal fun parseAdvice(json: JSONObject): RemoteAdvice = RemoteAdvice(
        adviceId = json.optString("advice_id"),
        encounterId = json.optString("encounter_id"),
        subjectId = json.optString("subject_id"),
        doctorId = json.optString("doctor_id"),
        body = json.optString("body"),
        summary = json.optString("summary"),
        createdAt = json.optString("created_at"),
        ackAt = json.optString("ack_at").takeIf { it.isNotBlank() && it != "null" },
        ackBy = json.optString("ack_by").takeIf { it.isNotBlank() && it != "null" },
    )

    /**
     * Lists the push dispatches recorded for a subject; parsing is in pushDispatchesRequest.
     */
    suspend fun pushDispatches(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDispatch>> = withContext(Dispatchers.IO) {
        pushDispatchesRequest(context, subjectId)
    }

    /**
     * platform defaults to "android" and is sent as-is with the token.
     */
    suspend fun registerPushToken(
        context: Context,
        subjectId: String,
        token: String,
        platform: String = "android",
    ): Result<Unit> = withContext(Dispatchers.IO) {
        registerPushTokenRequest(context, subjectId, token, platform)
    }

    /**
     * The result is only Unit, but the reply must still contain a data object, or the call fails.
     */
    suspend fun ackDispatch(
        context: Context,
        subjectId: String,
        dispatchId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        ackDispatchRequest(context, dispatchId, subjectId)
    }

    /**
     * As with ackDispatch, success needs a 2xx status and a data object in the reply.
     */
    suspend fun markCareThreadRead(
        context: Context,
        subjectId: String,
        threadId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        markCareThreadReadRequest(context, threadId, subjectId)
    }

    /**
     * Unlike most POSTs here, the helper never calls data, so any 2xx counts as success whatever
     * the body holds.
     */
    suspend fun bindSubject(
        context: Context,
        subjectId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        bindSubjectRequest(context, subjectId)
    }

    /**
     * Sends the whole file in one JSON request; the helper Base64-encodes the bytes in memory
     * first.
     */
    suspend fun uploadAttachment(
        context: Context,
        encounterId: String,
        subjectId: String,
        fileName: String,
        mime: String,
        bytes: ByteArray,
    ): Result<RemoteAttachment> = withContext(Dispatchers.IO) { uploadAttachmentRequest(context, encounterId, subjectId, fileName, mime, bytes) }

    /**
     * Turns an optional array into a list of its non-blank strings. A null array gives an empty
     * list, and blank entries are dropped, so indexes do not line up with the source. Example:
     * ["a","","b"] gives [a, b].
     */
    private fun JSONArray?.strings(): List<String> {
        if (this == null) return emptyList()
        // optString returns "" for a null or non-string-convertible slot, and those are then
        // filtered out by the blank check.
        return (0 until length()).mapNotNull { i ->
            optString(i).takeIf { it.isNotBlank() }
        }
    }

    /**
     * Maps one encounter object with snake_case keys. Nullable fields become null when blank;
     * doctor and some text fields also treat the literal text "null" as missing, because optString
     * renders a JSON null as "null" on Android. The non-null text fields fall back to "" instead.
     * Used by submitEncounter, encounters and cancelEncounterRemote.
     */
    internal fun JSONObject.parseEncounter(): RemoteEncounter = RemoteEncounter(
        id = optString("encounter_id"),
        subjectId = optString("subject_id"),
        subjectName = optString("subject_name").takeIf { it.isNotBlank() },
        doctorId = optString("doctor_id").takeIf { it.isNotBlank() },
        doctorName = optString("doctor_name").takeIf { it.isNotBlank() && it != "null" },
        doctorDept = optString("doctor_dept").takeIf { it.isNotBlank() && it != "null" },
        doctorTitle = optString("doctor_title").takeIf { it.isNotBlank() && it != "null" },
        org = optString("org"),
        orgTier = optString("org_tier").takeIf { it.isNotBlank() && it != "null" } ?: "",
        status = optString("status"),
        reason = optString("reason"),
        chiefComplaint = optString("chief_complaint").takeIf { it.isNotBlank() && it != "null" } ?: "",
        presentIllness = optString("present_illness").takeIf { it.isNotBlank() && it != "null" } ?: "",
        pastHistory = optString("past_history").takeIf { it.isNotBlank() && it != "null" } ?: "",
        medication = optString("medication").takeIf { it.isNotBlank() && it != "null" } ?: "",
        questions = optJSONArray("questions").strings(),
        symptomDiary = optString("symptom_diary").takeIf { it.isNotBlank() && it != "null" } ?: "",
        evidenceRefs = optJSONArray("evidence_refs").strings(),
        documents = optJSONArray("documents").strings(),
        diseaseId = optString("disease_id"),
        createdAt = optString("created_at"),
        acceptedAt = optString("accepted_at").takeIf { it.isNotBlank() },
        signedAt = optString("signed_at").takeIf { it.isNotBlank() },
    )

    /**
     * Maps a signed medical record. Every text field defaults to "", and version defaults to 1
     * when the key is missing or not a number.
     */
    internal fun JSONObject.parseRecord(): RemoteRecord = RemoteRecord(
        id = optString("record_id"),
        encounterId = optString("encounter_id"),
        subjectId = optString("subject_id"),
        doctorName = optString("doctor_name"),
        org = optString("org"),
        version = optInt("version", 1),
        chiefComplaint = optString("chief_complaint"),
        presentIllness = optString("present_illness"),
        fourExam = optString("four_exam"),
        syndrome = optString("syndrome"),
        treatment = optString("treatment"),
        formula = optString("formula"),
        advice = optString("advice"),
        followUp = optString("follow_up"),
        signedAt = optString("signed_at"),
    )

    /**
     * Maps a prescription and its herb line items. amountFen fields hold integer fen values as
     * sent by the server; nothing is converted here.
     */
    internal fun JSONObject.parsePrescription(): RemotePrescription {
        // A missing items array gives an empty item list; a non-object element throws and fails
        // the whole list call.
        val items = optJSONArray("items") ?: JSONArray()
        return RemotePrescription(
            id = optString("prescription_id"),
            encounterId = optString("encounter_id"),
            subjectId = optString("subject_id"),
            doctorName = optString("doctor_name"),
            org = optString("org"),
            status = optString("status"),
            reviewStatus = optString("review_status"),
            reviewNote = optString("review_note").takeIf { it.isNotBlank() },
            items = List(items.length()) { i ->
                items.getJSONObject(i).let { item ->
                    RemoteRxItem(
                        name = item.optString("name"),
                        processing = item.optString("processing"),
                        dose = item.optString("dose"),
                        unit = item.optString("unit", "g"),
                        doses = item.optInt("doses"),
                        usage = item.optString("usage"),
                        amountFen = item.optInt("amount_fen"),
                    )
                }
            },
            doses = optInt("doses"),
            amountFen = optInt("amount_fen"),
            usageText = optString("usage_text"),
            validUntil = optString("valid_until").takeIf { it.isNotBlank() },
            issuedAt = optString("issued_at"),
        )
    }

    /**
     * Maps the attachment the server stored; size is read as an Int and is 0 when missing.
     */
    internal fun JSONObject.parseAttachment(): RemoteAttachment = RemoteAttachment(
        id = optString("attachment_id"),
        encounterId = optString("encounter_id"),
        name = optString("file_name"),
        mime = optString("mime"),
        size = optInt("size"),
        createdAt = optString("created_at"),
    )

    /**
     * Maps an exam snapshot with two lists, four-exam entries and hdeb rows. Missing arrays give
     * empty lists.
     */
    internal fun JSONObject.parseExam(): RemoteExam {
        // Both arrays are defaulted here so the List builders below can read length() without null
        // checks.
        val four = optJSONArray("four_exam") ?: JSONArray()
        val hdeb = optJSONArray("hdeb") ?: JSONArray()
        return RemoteExam(
            encounterId = optString("encounter_id").takeIf { it.isNotBlank() },
            fourExam = List(four.length()) { i ->
                four.getJSONObject(i).let { item ->
                    val fArr = item.optJSONArray("findings") ?: JSONArray()
                    // quality_tone defaults to "ok" and source to a fixed Chinese label when
                    // absent. Findings keep blank entries, unlike strings().
                    RemoteExamFour(
                        kind = item.optString("kind"),
                        findings = List(fArr.length()) { j -> fArr.optString(j) },
                        qualityTone = item.optString("quality_tone", "ok"),
                        source = item.optString("source", "医师采集"),
                        capturedAt = item.optString("captured_at"),
                    )
                }
            },
            hdeb = List(hdeb.length()) { i ->
                hdeb.getJSONObject(i).let { item ->
                    RemoteExamHdeb(
                        domain = item.optString("domain"),
                        label = item.optString("label"),
                        value = item.optString("value"),
                        available = item.optBoolean("available", true),
                    )
                }
            },
            savedAt = optString("saved_at").takeIf { it.isNotBlank() },
        )
    }

    /**
     * Maps one prescription order; used both by createRxOrder for the created order and by
     * rxOrders for the list.
     */
    internal fun parseRxOrder(json: JSONObject): RemoteRxOrder {
        return RemoteRxOrder(
            id = json.optString("order_id"),
            prescriptionId = json.optString("prescription_id"),
            subjectId = json.optString("subject_id"),
            addressText = json.optString("address_text"),
            status = json.optString("status"),
            // A blank note is treated as no note at all
            note = json.optString("note").ifBlank { null },
            createdAt = json.optString("created_at"),
            updatedAt = json.optString("updated_at")
        )
    }

    /**
     * The payload stays a raw JSONObject, or null when absent or not an object, for callers to
     * interpret by type.
     */
    internal fun parseEvent(json: JSONObject): RemoteEvent {
        return RemoteEvent(
            id = json.optString("event_id"),
            type = json.optString("type"),
            title = json.optString("title"),
            body = json.optString("body"),
            createdAt = json.optString("created_at"),
            payload = json.optJSONObject("payload")
        )
    }

    /**
     * Advice sent by a doctor; ackAt and ackBy are null until the advice is acknowledged.
     */
    data class RemoteAdvice(
        val adviceId: String,
        val encounterId: String,
        val subjectId: String,
        val doctorId: String,
        val body: String,
        val summary: String,
        val createdAt: String,
        val ackAt: String?,
        val ackBy: String?
    )

    /**
     * Stored attachment metadata as returned after an upload; it holds no file content.
     */
    data class RemoteAttachment(
        val id: String,
        val encounterId: String,
        val name: String,
        val mime: String,
        val size: Int,
        val createdAt: String
    )

    /**
     * One message in a care thread; readAt is null while the message is unread.
     */
    data class RemoteCareMessage(
        val messageId: String,
        val senderRole: String,
        val messageType: String,
        val templateId: String = "",
        val body: String,
        val createdAt: String,
        val readAt: String? = null
    )

    /**
     * A care thread with its messages inline; unreadCount is taken from the server and not
     * recounted from messages.
     */
    data class RemoteCareThread(
        val threadId: String,
        val encounterId: String,
        val unreadCount: Int = 0,
        val lastMessageAt: String? = null,
        val messages: List<RemoteCareMessage>
    )


    /**
     * Decoction record; tempTrace defaults to "not_connected", the same value decoctionsRequest
     * uses for a blank field.
     */
    data class RemoteDecoction(
        val decoctionId: String,
        val prescriptionId: String,
        val subjectId: String,
        val status: String,
        val doses: Int,
        val specialNote: String,
        val operatorId: String,
        val releasedAt: String?,
        val createdAt: String,
        val updatedAt: String,
        val tempTrace: String = "not_connected"
    )

    /**
     * A push dispatch record; error is null unless the server reported a non-blank error text.
     */
    data class RemoteDispatch(
        val dispatchId: String,
        val alertKey: String,
        val title: String,
        val body: String,
        val status: String,
        val error: String?,
        val createdAt: String
    )

    /**
     * Dispensing record; orderId and releasedAt are null when the server sends blank or JSON null.
     */
    data class RemoteDispensing(
        val dispensingId: String,
        val prescriptionId: String,
        val orderId: String?,
        val subjectId: String,
        val status: String,
        val operatorId: String,
        val checkerId: String,
        val releasedAt: String?,
        val items: List<RemoteDispensingItem>,
        val createdAt: String,
        val updatedAt: String
    )

    /**
     * Encounter as parsed by parseEncounter; the defaults let it be built with only the required
     * fields.
     */
    data class RemoteEncounter(
        val id: String,
        val subjectId: String,
        val subjectName: String?,
        val doctorId: String?,
        val doctorName: String? = null,
        val doctorDept: String? = null,
        val doctorTitle: String? = null,
        val org: String,
        val orgTier: String = "",
        val status: String,
        val reason: String,
        val chiefComplaint: String = "",
        val presentIllness: String = "",
        val pastHistory: String = "",
        val medication: String = "",
        val questions: List<String> = emptyList(),
        val symptomDiary: String = "",
        val evidenceRefs: List<String>,
        val documents: List<String>,
        val diseaseId: String = "",
        val createdAt: String,
        val acceptedAt: String?,
        val signedAt: String?,
    )

    /**
     * Plain holder of text fields for a follow-up upsert; nothing in this object builds a request
     * from it.
     */
    data class FollowUpUpsert(
        val from: String,
        val to: String,
        val diagnosis: String,
        val advice: String,
        val reminders: String,
        val emergencyCriteria: String,
        val documents: String,
        val nextDate: String,
    )

    /**
     * Holder of ICU daily-note text fields; every field is a String, including vitalSigns.
     */
    data class IcuDailyUpsert(
        val status: String,
        val dailyGoal: String,
        val risk: String,
        val vitalSigns: String,
        val neurologic: String,
        val respiratory: String,
        val circulation: String,
        val infection: String,
        val nutrition: String,
        val notifications: String,
    )

    /**
     * Holder for a nursing order; notifyDoctor is the only non-text field.
     */
    data class NursingOrderUpsert(
        val text: String,
        val status: String,
        val riskLevel: String,
        val notifyDoctor: Boolean,
        val followUp: String,
    )

    /**
     * One dispensed line item; expiry and traceCode are null when the server sends blank or JSON
     * null.
     */
    data class RemoteDispensingItem(
        val drugName: String,
        val processing: String,
        val batchNo: String,
        val expiry: String?,
        val qty: String,
        val unit: String,
        val traceCode: String?,
    )

    // Nested data holder classes for remote events, exams, follow-ups and identity status.

    data class RemoteEvent(
        val id: String,
        val type: String,
        val title: String,
        val body: String,
        val createdAt: String,
        val payload: JSONObject? = null,
    )

    /**
     * Exam snapshot; encounterId and savedAt are null when the server leaves them blank.
     */
    data class RemoteExam(
        val encounterId: String?,
        val fourExam: List<RemoteExamFour>,
        val hdeb: List<RemoteExamHdeb>,
        val savedAt: String?,
    )

    /**
     * One four-exam entry, with its findings kept in server order.
     */
    data class RemoteExamFour(
        val kind: String,
        val findings: List<String>,
        val qualityTone: String,
        val source: String,
        val capturedAt: String,
    )

    /**
     * One hdeb row; available defaults to true in parseExam when the key is missing.
     */
    data class RemoteExamHdeb(
        val domain: String,
        val label: String,
        val value: String,
        val available: Boolean,
    )

    /**
     * A follow-up task; done is false when the server omits it.
     */
    data class RemoteFollowUp(
        val taskId: String,
        val subjectId: String,
        val title: String,
        val method: String,
        val dueDate: String,
        val done: Boolean,
    )

    /**
     * Identity verification state; verified false with null dates is what an empty reply yields.
     */
    data class RemoteIdentityStatus(
        val verified: Boolean,
        val verifiedAt: String?,
        val expiresAt: String?,
        val provider: String?,
        val reason: String? = null,
    )

    // Nested data classes that hold remote message templates, outcome records and plan changes.

    data class RemoteMessageTemplate(
        val templateId: String,
        val role: String,
        val category: String,
        val title: String,
        val body: String
    )

    /**
     * Reported treatment outcome; outcomeScore is 0 and both flags are false when the server omits
     * them.
     */
    data class RemoteOutcome(
        val encounterId: String,
        val subjectId: String,
        val outcomeScore: Int,
        val outcomeNote: String,
        val adverseReaction: Boolean,
        val adverseDetail: String,
        val redFlag: Boolean,
        val reportedAt: String
    )

    /**
     * A plan change from one version to another; changes holds the raw JSON array and is not
     * parsed here.
     */
    data class RemotePlanChange(
        val changeId: String,
        val planId: String,
        val encounterId: String?,
        val fromVersion: Int,
        val toVersion: Int,
        val changes: JSONArray?,
        val effectiveAt: String?,
        val signedBy: String,
        val createdAt: String,
        val ackAt: String?
    )

    data class RemotePrescription(
        val id: String, val encounterId: String, val subjectId: String,
        val doctorName: String, val org: String, val status: String,
        /** 审核状态与审核意见（意见可为空） */
        val reviewStatus: String, val reviewNote: String?,
        val items: List<RemoteRxItem>, val doses: Int, val amountFen: Int,
        val usageText: String, val validUntil: String?, val issuedAt: String,
    )

    /** 病历记录。 */
    data class RemoteRecord(
        val id: String, val encounterId: String, val subjectId: String,
        val doctorName: String, val org: String, val version: Int,
        val chiefComplaint: String, val presentIllness: String, val fourExam: String,
        val syndrome: String, val treatment: String, val formula: String,
        val advice: String, val followUp: String, val signedAt: String,
    )

    /**
     * One herb line of a prescription; unit is "g" when the server omits it.
     */
    data class RemoteRxItem(
        val name: String, val processing: String, val dose: String,
        val unit: String, val doses: Int, val usage: String, val amountFen: Int,
    )

    /*
     * Clinical API: remote data holders for prescription orders, prescription
     * verification and supplement requests, and the exception raised when a health
     * subject is not bound to the current account.
     */

    /** 处方订单 */
    data class RemoteRxOrder(
        val id: String,
        val prescriptionId: String,
        val subjectId: String,
        val addressText: String,
        val status: String,
        val note: String?,
        val createdAt: String,
        val updatedAt: String
    )

    /** 处方验真结果 */
    data class RemoteRxVerify(
        val verified: Boolean,
        val reason: String?,
        val signerId: String?,
        val certSerial: String?,
        val signedAt: String?,
        val reviewStatus: String?
    )

    /** 补剂方案申请 */
    data class RemoteSupplementRequest(
        val requestId: String,
        val encounterId: String,
        val subjectId: String,
        val items: List<String>,
        val note: String,
        val status: String,
        val createdAt: String
    )

    /**
     * Uses the default opt getters, so missing numbers are 0, booleans false and strings "".
     */
    internal fun parseOutcome(item: JSONObject): RemoteOutcome {
        return RemoteOutcome(
            encounterId = item.optString("encounter_id"),
            subjectId = item.optString("subject_id"),
            outcomeScore = item.optInt("outcome_score"),
            outcomeNote = item.optString("outcome_note"),
            adverseReaction = item.optBoolean("adverse_reaction"),
            adverseDetail = item.optString("adverse_detail"),
            redFlag = item.optBoolean("red_flag"),
            reportedAt = item.optString("reported_at")
        )
    }

    /**
     * Shared by fetchCareThreads for inline messages and by replyCareThreadRequest for the message
     * just posted.
     */
    internal fun parseCareMessage(m: JSONObject): RemoteCareMessage {
        // A blank or literal "null" read_at means the message is still unread.
        val readAt = m.optString("read_at").let { if (it.isBlank() || it == "null") null else it }
        // templateId stays "" when the message used no template.
        return RemoteCareMessage(
            messageId = m.optString("message_id"),
            senderRole = m.optString("sender_role"),
            messageType = m.optString("message_type"),
            templateId = m.optString("template_id"),
            body = m.optString("body"),
            createdAt = m.optString("created_at"),
            readAt = readAt
        )
    }

    // ---- Calls in the caller's argument order (subject first), run on the IO dispatcher ----

    suspend fun planChanges(context: Context, subjectId: String): Result<List<RemotePlanChange>> =
        withContext(Dispatchers.IO) { fetchPlanChanges(context, subjectId) }

    /**
     * The helper takes changeId first, so the arguments are swapped relative to this signature.
     */
    suspend fun ackPlanChange(context: Context, subjectId: String, changeId: String): Result<RemotePlanChange> =
        withContext(Dispatchers.IO) { ackPlanChangeRequest(context, changeId, subjectId) }

    /**
     * Lists the subject's advices, each parsed by parseAdvice.
     */
    suspend fun advices(context: Context, subjectId: String): Result<List<RemoteAdvice>> =
        withContext(Dispatchers.IO) { fetchAdvices(context, subjectId) }

    /**
     * Each thread is returned with its messages already parsed.
     */
    suspend fun careThreads(context: Context, subjectId: String): Result<List<RemoteCareThread>> =
        withContext(Dispatchers.IO) { fetchCareThreads(context, subjectId) }

    /**
     * At least one of body or templateId is expected by the server; blank values are left out of
     * the request.
     */
    suspend fun replyCareThread(
        context: Context,
        subjectId: String,
        threadId: String,
        body: String,
        templateId: String = "",
    ): Result<RemoteCareMessage> =
        withContext(Dispatchers.IO) { replyCareThreadRequest(context, threadId, subjectId, body, templateId) }

    /**
     * The helper takes encounterId before subjectId, unlike this signature.
     */
    suspend fun submitOutcome(
        context: Context,
        subjectId: String,
        encounterId: String,
        outcomeScore: Int,
        outcomeNote: String,
        adverseReaction: Boolean,
        adverseDetail: String,
        redFlag: Boolean,
    ): Result<RemoteOutcome> = withContext(Dispatchers.IO) {
        // The remaining arguments pass straight through; the helper drops blank note and detail
        // texts from the body.
        submitOutcomeRequest(context, encounterId, subjectId, outcomeScore, outcomeNote, adverseReaction, adverseDetail, redFlag)
    }

    // ---- REST calls ----

    private fun fetchRecords(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteRecord>> =
        runCatching {
            // The path starts without a slash; endpoint would accept either form.
            val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/records?subject_id=$subjectId"))
            // A missing items array gives an empty list, not a failure.
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index -> items.getJSONObject(index).parseRecord() }
        }

    /**
     * Same shape as fetchRecords: unwrap data, default items, map each element.
     */
    private fun fetchPrescriptions(context: Context, subjectId: String): Result<List<ClinicalApi.RemotePrescription>> =
        runCatching {
            val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/prescriptions?subject_id=$subjectId"))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index -> items.getJSONObject(index).parsePrescription() }
        }

    /**
     * Reads the subject's events, optionally only those after a cursor.
     */
    private suspend fun fetchEvents(
        context: Context,
        subjectId: String,
        after: String?
    ): Result<List<ClinicalApi.RemoteEvent>> = withContext(Dispatchers.IO) {
        runCatching {
            // The cursor is added only when present, so a null or blank after requests the full
            // list.
            val path = buildString {
                append("clinical/events?subject_id=$subjectId")
                // Only the cursor is URL-encoded, because it may hold characters that break a
                // query. Example: "a b&c" is sent as after=a+b%26c.
                if (!after.isNullOrBlank()) {
                    append("&after=").append(URLEncoder.encode(after, "UTF-8"))
                }
            }
            // The events come back as the data object's items array.
            val data = data(request(context, "GET", path))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { parseEvent(items.getJSONObject(it)) }
        }
    }

    /**
     * Posts an empty JSON object, because request needs a body for POSTs and the cancel carries no
     * fields.
     */
    private fun cancelEncounterRemote(context: Context, encounterId: String): Result<ClinicalApi.RemoteEncounter> {
        return runCatching {
            val data = ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "POST",
                    path = "clinical/encounters/$encounterId/cancel",
                    body = JSONObject()
                )
            )
            data.parseEncounter()
        }
    }

    /**
     * Follow-up tasks are built inline; done defaults to false when absent.
     */
    private suspend fun fetchFollowUps(
        context: Context,
        subjectId: String
    ): Result<List<ClinicalApi.RemoteFollowUp>> = withContext(Dispatchers.IO) {
        runCatching {
            val data = data(request(context, "GET", "clinical/followups?subject_id=$subjectId"))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                ClinicalApi.RemoteFollowUp(
                    taskId = item.optString("task_id"),
                    subjectId = item.optString("subject_id"),
                    title = item.optString("title"),
                    method = item.optString("method"),
                    dueDate = item.optString("due_date"),
                    done = item.optBoolean("done")
                )
            }
        }
    }

    /**
     * Marks a task done or not done. Only the HTTP status matters: the envelope is not passed
     * through data, so a 2xx without a data object still succeeds.
     */
    private fun updateFollowUpDone(
        context: Context,
        taskId: String,
        subjectId: String,
        done: Boolean
    ): Result<Unit> = try {
        // Both the subject and the new flag travel in the body; the task id is in the path.
        val body = JSONObject().apply {
            put("subject_id", subjectId)
            put("done", done)
        }
        // The returned envelope is ignored; a non-2xx status throws and is caught below.
        ClinicalApi.request(context, "POST", "clinical/followups/$taskId/done", body)
        // The try/catch gives the same Result shape as runCatching in the other helpers.
        Result.success(Unit)
    } catch (error: Throwable) {
        Result.failure(error)
    }

    /**
     * Lists supplement requests, parsing each with parseSupplement.
     */
    private fun fetchSupplementRequests(
        context: Context,
        subjectId: String
    ): Result<List<ClinicalApi.RemoteSupplementRequest>> = try {
        val data = ClinicalApi.data(
            ClinicalApi.request(context, "GET", "clinical/supplement-requests?subject_id=$subjectId")
        )
        val array = data.optJSONArray("items") ?: JSONArray()
        Result.success((0 until array.length()).map { ClinicalApi.parseSupplement(array.getJSONObject(it)) })
    } catch (error: Throwable) {
        Result.failure(error)
    }

    /**
     * Submits one supplement request and returns it as updated by the server.
     */
    private fun sendSupplement(
        context: Context,
        requestId: String,
        subjectId: String
    ): Result<ClinicalApi.RemoteSupplementRequest> = try {
        val body = JSONObject().apply {
            put("subject_id", subjectId)
        }
        val data = ClinicalApi.data(
            ClinicalApi.request(context, "POST", "clinical/supplement-requests/$requestId/submit", body)
        )
        Result.success(ClinicalApi.parseSupplement(data))
    } catch (error: Throwable) {
        Result.failure(error)
    }

    /**
     * Reads the recorded outcome of one encounter; the subject goes in the query, the encounter in
     * the path.
     */
    private suspend fun fetchOutcome(
        context: Context,
        encounterId: String,
        subjectId: String
    ): Result<ClinicalApi.RemoteOutcome> = withContext(Dispatchers.IO) {
        runCatching {
            val data = data(request(context, "GET", "clinical/encounters/$encounterId/outcome?subject_id=$subjectId"))
            parseOutcome(data)
        }
    }

    /**
     * The acknowledgement body carries only the subject; the server's reply supplies the ack
     * fields read by parseAdvice.
     */
    private fun ackAdviceRequest(context: Context, adviceId: String, subjectId: String): Result<ClinicalApi.RemoteAdvice> {
        return runCatching {
            val body = JSONObject().apply { put("subject_id", subjectId) }
            ClinicalApi.parseAdvice(
                ClinicalApi.data(
                    ClinicalApi.request(
                        context = context,
                        method = "POST",
                        path = "clinical/advices/$adviceId/ack",
                        body = body
                    )
                )
            )
        }
    }

    /**
     * Dispensings for a subject, each with its dispensed items:
     * GET clinical/dispensings?subject_id={id}.
     */
    private suspend fun dispensingsRequest(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
      // Indentation differs from the rest of the file but the flow is the same: unwrap data, then
      // map items.
      runCatching {
        // Fails if the reply has no data object.
        val d = data(request(context, "GET", "clinical/dispensings?subject_id=$subjectId"))
        val items = d.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { i ->
          val o = items.getJSONObject(i)
          // Each dispensing carries its own "items" array, separate from the outer list's items.
          val rawItems = o.optJSONArray("items") ?: JSONArray()
          // orderId and releasedAt treat blank and the literal "null" alike as missing.
          RemoteDispensing(
            dispensingId = o.optString("dispensing_id"),
            prescriptionId = o.optString("prescription_id"),
            orderId = o.optString("order_id").takeUnless { it.isBlank() || it == "null" },
            subjectId = o.optString("subject_id"),
            status = o.optString("status"),
            operatorId = o.optString("operator_id"),
            checkerId = o.optString("checker_id"),
            releasedAt = o.optString("released_at").takeUnless { it.isBlank() || it == "null" },
            items = (0 until rawItems.length()).map { j ->
              val it = rawItems.getJSONObject(j)
              // Inside this lambda the name it is a local JSONObject, not the implicit lambda
              // parameter; the inner checks use e and t so they do not shadow it.
              RemoteDispensingItem(
                drugName = it.optString("drug_name"),
                processing = it.optString("processing"),
                batchNo = it.optString("batch_no"),
                expiry = it.optString("expiry").takeUnless { e -> e.isBlank() || e == "null" },
                qty = it.optString("qty"),
                unit = it.optString("unit"),
                traceCode = it.optString("trace_code").takeUnless { t -> t.isBlank() || t == "null" },
              )
            },
            createdAt = o.optString("created_at"),
            updatedAt = o.optString("updated_at"),
          )
        }
      }
    }

    /**
     * Decoctions for a subject: GET clinical/decoctions?subject_id={id}.
     * A blank temp_trace is reported as "not_connected".
     */
    private suspend fun decoctionsRequest(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
      // Same flow as dispensingsRequest, with one flat object per decoction.
      runCatching {
        val d = data(request(context, "GET", "clinical/decoctions?subject_id=$subjectId"))
        val items = d.optJSONArray("items") ?: JSONArray()
        (0 until items.length()).map { i ->
          val o = items.getJSONObject(i)
          // doses defaults to 0; tempTrace uses ifBlank, so an empty value becomes
          // "not_connected". A literal "null" text is kept as-is.
          RemoteDecoction(
            decoctionId = o.optString("decoction_id"),
            prescriptionId = o.optString("prescription_id"),
            subjectId = o.optString("subject_id"),
            status = o.optString("status"),
            doses = o.optInt("doses", 0),
            specialNote = o.optString("special_note"),
            operatorId = o.optString("operator_id"),
            releasedAt = o.optString("released_at").takeUnless { it.isBlank() || it == "null" },
            createdAt = o.optString("created_at"),
            updatedAt = o.optString("updated_at"),
            tempTrace = o.optString("temp_trace").ifBlank { "not_connected" },
          )
        }
      }
    }

    /**
     * Maps each dispatch inline; error is null unless the server sent non-blank text other than
     * "null".
     */
    private fun pushDispatchesRequest(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteDispatch>> =
        runCatching {
            val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/push-dispatches?subject_id=$subjectId"))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                ClinicalApi.RemoteDispatch(
                    dispatchId = item.optString("dispatch_id"),
                    alertKey = item.optString("alert_key"),
                    title = item.optString("title"),
                    body = item.optString("body"),
                    status = item.optString("status"),
                    error = item.optString("error").takeIf { it.isNotBlank() && it != "null" },
                    createdAt = item.optString("created_at"),
                )
            }
        }

    /**
     * Registers a device push token for the subject; all three values go in the body.
     */
    private fun registerPushTokenRequest(context: Context, subjectId: String, token: String, platform: String): Result<Unit> =
        runCatching {
            val body = JSONObject().put("subject_id", subjectId).put("token", token).put("platform", platform)
            // data is called only to require a data object in the reply; its value is discarded.
            ClinicalApi.data(ClinicalApi.request(context, "POST", "clinical/push-registrations", body))
            Unit
        }

    /**
     * Acknowledges one dispatch by id in the path.
     */
    private fun ackDispatchRequest(context: Context, dispatchId: String, subjectId: String): Result<Unit> {
        return runCatching {
            val body = JSONObject().apply { put("subject_id", subjectId) }
            // As in registerPushTokenRequest, the unwrap is a check that the reply has a data
            // object.
            ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "POST",
                    path = "clinical/push-dispatches/$dispatchId/ack",
                    body = body
                )
            )
            Unit
        }
    }

    /**
     * Marks a care thread read for the subject.
     */
    private suspend fun markCareThreadReadRequest(
        context: Context,
        threadId: String,
        subjectId: String
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // Result of data is dropped; only success or failure matters.
            data(
                request(
                    context = context,
                    method = "POST",
                    path = "clinical/care-threads/$threadId/read",
                    body = JSONObject().apply { put("subject_id", subjectId) }
                )
            )
            Unit
        }
    }

    /**
     * Binds the subject to the signed-in account, which clears the state that makes request throw
     * SubjectNotBoundException.
     */
    private fun bindSubjectRequest(context: Context, subjectId: String): Result<Unit> {
        return runCatching {
            // The envelope is not unwrapped, so any 2xx succeeds even without a data object.
            ClinicalApi.request(
                context = context,
                method = "POST",
                path = "clinical/subjects/bind",
                body = JSONObject().apply { put("subject_id", subjectId) }
            )
            Unit
        }
    }

    /**
     * Sends a file as Base64 text inside JSON rather than as multipart.
     */
    @Suppress("LongParameterList")
    private fun uploadAttachmentRequest(
        context: Context,
        encounterId: String,
        subjectId: String,
        fileName: String,
        mime: String,
        bytes: ByteArray,
    ): Result<ClinicalApi.RemoteAttachment> = runCatching {
        // The body holds the file metadata and the encoded content together.
        val body = JSONObject().apply {
            put("subject_id", subjectId)
            put("file_name", fileName)
            put("mime", mime)
            // NO_WRAP keeps the encoding on one line with no line breaks. The text is about 4/3 of
            // the byte size; for example, 3000 bytes become 4000 characters, all held in memory.
            put("content_base64", Base64.encodeToString(bytes, Base64.NO_WRAP))
        }
        // The encounter id is in the path; the reply's data is the stored attachment record.
        val env = ClinicalApi.request(context, "POST", "clinical/encounters/$encounterId/attachments", body)
        ClinicalApi.data(env).parseAttachment()
    }

    /**
     * The only public call here that parses inline with no private helper; an empty reply gives
     * empty exam lists.
     */
    suspend fun exam(context: Context, subjectId: String): Result<ClinicalApi.RemoteExam> =
        withContext(Dispatchers.IO) {
            runCatching {
                data(request(context, "GET", "clinical/exam?subject_id=$subjectId")).parseExam()
            }
        }

    /**
     * Creates an order from a prescription via
     * POST clinical/prescriptions/{prescriptionId}/orders.
     */
    suspend fun createRxOrder(
      context: Context, prescriptionId: String, subjectId: String, addressText: String?,
    ) = withContext(Dispatchers.IO) {
      // The return type is inferred as Result of RemoteRxOrder.
      runCatching {
        // With a null addressText, Android's JSONObject.put removes the key, so the body then
        // holds only subject_id.
        val b = JSONObject().apply { put("subject_id", subjectId); put("address_text", addressText) }
        parseRxOrder(data(request(context, "POST", "clinical/prescriptions/$prescriptionId/orders", b)))
      }
    }

    /**
     * Lists the subject's prescription orders.
     */
    suspend fun rxOrders(
        context: Context,
        subjectId: String
    ): Result<List<ClinicalApi.RemoteRxOrder>> = withContext(Dispatchers.IO) { try {
        val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/rx-orders?subject_id=$subjectId"))
        val array = data.optJSONArray("items") ?: JSONArray()
        // Any element that is not an object throws, and the whole call then fails through the
        // catch below.
        Result.success((0 until array.length()).map { ClinicalApi.parseRxOrder(array.getJSONObject(it)) })
    } catch (error: Throwable) {
        Result.failure(error)
    } }

    /**
     * Number of unread messages in the care channel for the given subject,
     * read from the "total" field of clinical/care-unread.
     */
    suspend fun careUnread(context: Context, subjectId: String) = withContext(Dispatchers.IO) {
        // Reads a single counter from the data object.
        runCatching {
            val j = data(request(context, "GET", "clinical/care-unread?subject_id=$subjectId"))
            // optInt gives 0 when "total" is missing or not a number, so a missing field reads as
            // no unread messages.
            j.optInt("total")
        }
    }

    /**
     * Lists message templates for one role; the role goes into the query as given.
     */
    suspend fun messageTemplates(
        context: Context,
        role: String
    ): Result<List<ClinicalApi.RemoteMessageTemplate>> = withContext(Dispatchers.IO) {
        runCatching {
            val data = data(request(context, "GET", "clinical/message-templates?role=$role"))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                ClinicalApi.RemoteMessageTemplate(
                    templateId = item.optString("template_id"),
                    role = item.optString("role"),
                    category = item.optString("category"),
                    title = item.optString("title"),
                    body = item.optString("body")
                )
            }
        }
    }

    /**
     * The item mapping here repeats ackPlanChangeRequest; both must change together to keep the
     * same field rules.
     */
    private fun fetchPlanChanges(context: Context, subjectId: String): Result<List<ClinicalApi.RemotePlanChange>> =
        runCatching {
            val data = ClinicalApi.data(ClinicalApi.request(context, "GET", "clinical/plan-changes?subject_id=$subjectId"))
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                // encounterId and effectiveAt are null only when blank, while ackAt is also null
                // for the literal "null".
                ClinicalApi.RemotePlanChange(
                    changeId = item.optString("change_id"),
                    planId = item.optString("plan_id"),
                    encounterId = item.optString("encounter_id").takeIf { it.isNotBlank() },
                    fromVersion = item.optInt("from_version"),
                    toVersion = item.optInt("to_version"),
                    changes = item.optJSONArray("changes"),
                    effectiveAt = item.optString("effective_at").takeIf { it.isNotBlank() },
                    signedBy = item.optString("signed_by"),
                    createdAt = item.optString("created_at"),
                    ackAt = item.optString("ack_at").takeIf { it.isNotBlank() && it != "null" },
                )
            }
        }

    /**
     * Posts a reply to a care thread and returns the stored message.
     */
    private fun replyCareThreadRequest(
        context: Context,
        threadId: String,
        subjectId: String,
        body: String,
        templateId: String,
    ): Result<ClinicalApi.RemoteCareMessage> = runCatching {
        // subject_id is always sent; body and template_id only when non-blank.
        val payload = JSONObject().put("subject_id", subjectId)
        // Example: an empty body with templateId "t1" sends only subject_id and template_id.
        if (body.isNotBlank()) payload.put("body", body)
        if (templateId.isNotBlank()) payload.put("template_id", templateId)
        ClinicalApi.parseCareMessage(
            ClinicalApi.data(ClinicalApi.request(context, "POST", "clinical/care-threads/$threadId/messages", payload))
        )
    }

    /**
     * Acknowledges one plan change and maps the server's updated copy.
     */
    private fun ackPlanChangeRequest(context: Context, changeId: String, subjectId: String): Result<ClinicalApi.RemotePlanChange> {
        return runCatching {
            val body = JSONObject().apply { put("subject_id", subjectId) }
            val item = ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "POST",
                    path = "clinical/plan-changes/$changeId/ack",
                    body = body
                )
            )
            // Same field rules as fetchPlanChanges; ackAt should be set in the reply after a
            // successful ack.
            ClinicalApi.RemotePlanChange(
                changeId = item.optString("change_id"),
                planId = item.optString("plan_id"),
                encounterId = item.optString("encounter_id").takeIf { it.isNotBlank() },
                fromVersion = item.optInt("from_version"),
                toVersion = item.optInt("to_version"),
                changes = item.optJSONArray("changes"),
                effectiveAt = item.optString("effective_at").takeIf { it.isNotBlank() },
                signedBy = item.optString("signed_by"),
                createdAt = item.optString("created_at"),
                ackAt = item.optString("ack_at").takeIf { it.isNotBlank() && it != "null" }
            )
        }
    }

    /**
     * Lists advices, using the shared parseAdvice mapping.
     */
    private fun fetchAdvices(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteAdvice>> {
        return runCatching {
            val data = ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "GET",
                    path = "clinical/advices?subject_id=$subjectId"
                )
            )
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index -> ClinicalApi.parseAdvice(items.getJSONObject(index)) }
        }
    }

    /**
     * Builds each thread with its inline messages parsed by parseCareMessage.
     */
    private fun fetchCareThreads(context: Context, subjectId: String): Result<List<ClinicalApi.RemoteCareThread>> {
        return runCatching {
            val data = ClinicalApi.data(
                ClinicalApi.request(
                    context = context,
                    method = "GET",
                    path = "clinical/care-threads?subject_id=$subjectId"
                )
            )
            val items = data.optJSONArray("items") ?: JSONArray()
            (0 until items.length()).map { index ->
                val item = items.getJSONObject(index)
                // A thread without a messages array gets an empty message list.
                val messages = item.optJSONArray("messages") ?: JSONArray()
                ClinicalApi.RemoteCareThread(
                    threadId = item.optString("thread_id"),
                    encounterId = item.optString("encounter_id"),
                    unreadCount = item.optInt("unread_count"),
                    lastMessageAt = item.optString("last_message_at").takeIf { it.isNotBlank() },
                    messages = (0 until messages.length()).map { messageIndex ->
                        ClinicalApi.parseCareMessage(messages.getJSONObject(messageIndex))
                    }
                )
            }
        }
    }

    /**
     * Posts a patient-reported outcome and returns the stored record.
     */
    private fun submitOutcomeRequest(
        context: Context,
        encounterId: String,
        subjectId: String,
        outcomeScore: Int,
        outcomeNote: String,
        adverseReaction: Boolean,
        adverseDetail: String,
        redFlag: Boolean
    ): Result<ClinicalApi.RemoteOutcome> = try {
        // Score and both flags are always sent, even when they are 0 or false.
        val body = JSONObject().apply {
            put("subject_id", subjectId)
            put("outcome_score", outcomeScore)
            // Blank note and detail are left out of the body rather than sent as empty strings.
            if (outcomeNote.isNotBlank()) put("outcome_note", outcomeNote)
            put("adverse_reaction", adverseReaction)
            if (adverseDetail.isNotBlank()) put("adverse_detail", adverseDetail)
            put("red_flag", redFlag)
        }
        val data = ClinicalApi.data(
            ClinicalApi.request(context, "POST", "clinical/encounters/$encounterId/outcome", body)
        )
        Result.success(ClinicalApi.parseOutcome(data))
    } catch (error: Throwable) {
        Result.failure(error)
    }
}
