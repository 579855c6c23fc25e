/*
 * Wraps the clinical service's HTTP endpoints for one subject: outcome submission, care threads
 * and replies, unread counts, message templates, plan changes with acknowledgement, and clinician
 * advice. Each suspend method moves to the IO dispatcher, gets auth headers from SyncAuth, sends a
 * GET or POST through NetClient with HTTP 200 as the expected status, and maps the JSON reply into
 * Remote objects. The mapping uses opt getters, so absent fields become empty strings, 0 or false
 * instead of raising errors. Exceptions from the request and the parsing come back as
 * Result.failure, and no state is kept between calls.
 */
package com.vellenex.app.data.clinical

import android.content.Context
import com.vellenex.app.BuildConfig
import java.net.HttpURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object ClinicalApi {
    /**
     * A compile-time constant from BuildConfig: every endpoint below is this base plus a
     * /ClinicalService/ path, so changing the build flavour's URL redirects all calls together.
     */
    private const val BASE = BuildConfig.SYNC_BASE_URL

    suspend fun submitOutcome(
        context: Context,
        subjectId: String,
        encounterId: String,
        outcomeScore: Int,
        outcomeNote: String,
        adverseReaction: Boolean,
        adverseDetail: String,
        redFlag: Boolean
    ): Result<RemoteOutcome> = withContext(Dispatchers.IO) {
        // The headers and the request body are built before the try block, so an exception thrown
        // here reaches the caller directly instead of being wrapped in Result.failure.
        val headers = SyncAuth.authHeaders(context)
        val body = JSONObject().apply {
            put("encounter_id", encounterId)
            put("subject_id", subjectId)
            put("outcome_score", outcomeScore)
            put("outcome_note", outcomeNote)
            put("adverse_reaction", adverseReaction)
            put("adverse_detail", adverseDetail)
            put("red_flag", redFlag)
        }.toString()
        try {
            val r = NetClient.postJson("$BASE/ClinicalService/SubmitOutcome", body, headers, HttpURLConnection.HTTP_OK)
            // The reply must be a JSON object; if it is not, org.json throws JSONException, which
            // the catch below returns as a failure.
            val o = JSONObject(r.body)
            // When the reply has no "outcome" object, an empty one is parsed. The call still
            // succeeds, with a RemoteOutcome of empty strings, score 0 and both flags false.
            Result.success(parseOutcome(o.optJSONObject("outcome") ?: JSONObject()))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * optString gives "" for a missing key, optInt gives 0 and optBoolean gives false. A JSON null
     * reported_at comes through as the text "null", because unlike read_at it is not filtered.
     */
    private fun parseOutcome(item: JSONObject): RemoteOutcome {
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

    suspend fun careThreads(context: Context, subjectId: String): Result<List<RemoteCareThread>> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        try {
            // subject_id travels as a query parameter, interpolated into the URL exactly as given.
            val r = NetClient.getJson("$BASE/ClinicalService/CareThreads?subject_id=$subjectId", headers, HttpURLConnection.HTTP_OK)
            val o = JSONObject(r.body)
            val arr = o.optJSONArray("threads") ?: JSONArray()
            // The list is presized to the number of threads, and the loop keeps the server's
            // order.
            val out = ArrayList<RemoteCareThread>(arr.length())
            for (i in 0 until arr.length()) {
                // getJSONObject throws if an element is not an object, so one malformed thread
                // fails the whole call rather than being skipped.
                val t = arr.getJSONObject(i)
                val msgs = ArrayList<RemoteCareMessage>()
                val ma = t.optJSONArray("messages") ?: JSONArray()
                // Messages are parsed with the same helper that replyCareThread uses, so a
                // thread's messages and a fresh reply carry the same read_at handling.
                for (j in 0 until ma.length()) msgs.add(parseCareMessage(ma.getJSONObject(j)))
                out.add(RemoteCareThread(
                    threadId = t.optString("thread_id"),
                    subjectId = t.optString("subject_id"),
                    subjectName = t.optString("subject_name"),
                    lastMessageAt = t.optString("last_message_at"),
                    messages = msgs
                ))
            }
            // An absent or empty "threads" array gives a successful empty list, not a failure.
            Result.success(out)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    private fun parseCareMessage(m: JSONObject): RemoteCareMessage {
        // A blank or literal "null" read_at means the message is still unread.
        val readAt = m.optString("read_at").let { if (it.isBlank() || it == "null") null else it }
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

    suspend fun careUnread(context: Context, subjectId: String): Result<Int> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        try {
            val r = NetClient.getJson("$BASE/ClinicalService/CareUnread?subject_id=$subjectId", headers, HttpURLConnection.HTTP_OK)
            // A missing unread_count reads as 0, so the caller cannot tell "no unread messages"
            // from a reply that lacked the field.
            Result.success(JSONObject(r.body).optInt("unread_count"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun messageTemplates(context: Context, role: String): Result<List<RemoteMessageTemplate>> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        try {
            val r = NetClient.getJson("$BASE/ClinicalService/MessageTemplates?role=$role", headers, HttpURLConnection.HTTP_OK)
            val o = JSONObject(r.body)
            val arr = o.optJSONArray("templates") ?: JSONArray()
            val out = ArrayList<RemoteMessageTemplate>(arr.length())
            for (i in 0 until arr.length()) {
                val t = arr.getJSONObject(i)
                // Arguments are positional: template_id, then label, then sort_id (0 when absent).
                // No sorting is done here, so sort_id is only passed through.
                out.add(RemoteMessageTemplate(t.optString("template_id"), t.optString("label"), t.optInt("sort_id")))
            }
            Result.success(out)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun replyCareThread(
        context: Context,
        subjectId: String,
        threadId: String,
        body: String,
        templateId: String = ""
    ): Result<RemoteCareMessage> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        val payload = JSONObject().apply {
            put("thread_id", threadId)
            put("subject_id", subjectId)
            put("body", body)
            put("template_id", templateId)
        }.toString()
        try {
            val r = NetClient.postJson("$BASE/ClinicalService/ReplyCareThread", payload, headers, HttpURLConnection.HTTP_OK)
            // The returned message is the server's copy of the reply. If "message" is absent, the
            // result is an all-empty message whose readAt is null.
            Result.success(parseCareMessage(JSONObject(r.body).optJSONObject("message") ?: JSONObject()))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Plan changes (clinician-proposed, subject responds) -------------------------------

    suspend fun planChanges(context: Context, subjectId: String): Result<List<RemotePlanChange>> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        try {
            // An absent "changes" array gives a successful empty list. Each entry's state is kept
            // as the server's raw string.
            val r = NetClient.getJson("$BASE/ClinicalService/PlanChanges?subject_id=$subjectId", headers, HttpURLConnection.HTTP_OK)
            val o = JSONObject(r.body)
            val arr = o.optJSONArray("changes") ?: JSONArray()
            val out = ArrayList<RemotePlanChange>(arr.length())
            for (i in 0 until arr.length()) {
                val c = arr.getJSONObject(i)
                out.add(RemotePlanChange(
                    changeId = c.optString("change_id"),
                    subjectId = c.optString("subject_id"),
                    proposedByName = c.optString("proposed_by_name"),
                    proposedByRole = c.optString("proposed_by_role"),
                    field = c.optString("field"),
                    oldValue = c.optString("old_value"),
                    newValue = c.optString("new_value"),
                    state = c.optString("state"),
                    proposedAt = c.optString("proposed_at")
                ))
            }
            Result.success(out)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Sends only change_id and subject_id, then returns the change as the server reports it after
     * the acknowledgement.
     */
    suspend fun ackPlanChange(context: Context, subjectId: String, changeId: String): Result<RemotePlanChange> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        val payload = JSONObject().apply {
            put("change_id", changeId)
            put("subject_id", subjectId)
        }.toString()
        try {
            val r = NetClient.postJson("$BASE/ClinicalService/AckPlanChange", payload, headers, HttpURLConnection.HTTP_OK)
            val c = JSONObject(r.body).optJSONObject("change") ?: JSONObject()
            // This field mapping repeats the one in planChanges, so a field added to
            // RemotePlanChange has to be read in both places to stay consistent.
            Result.success(RemotePlanChange(
                changeId = c.optString("change_id"),
                subjectId = c.optString("subject_id"),
                proposedByName = c.optString("proposed_by_name"),
                proposedByRole = c.optString("proposed_by_role"),
                field = c.optString("field"),
                oldValue = c.optString("old_value"),
                newValue = c.optString("new_value"),
                state = c.optString("state"),
                proposedAt = c.optString("proposed_at")
            ))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // ---- Clinician advice ------------------------------------------------------------------

    suspend fun advices(context: Context, subjectId: String): Result<List<RemoteAdvice>> = withContext(Dispatchers.IO) {
        val headers = SyncAuth.authHeaders(context)
        try {
            // Same GET, parse and wrap sequence as the other list calls. An absent "advices" array
            // yields an empty success.
            val r = NetClient.getJson("$BASE/ClinicalService/Advices?subject_id=$subjectId", headers, HttpURLConnection.HTTP_OK)
            val o = JSONObject(r.body)
            val arr = o.optJSONArray("advices") ?: JSONArray()
            val out = ArrayList<RemoteAdvice>(arr.length())
            for (i in 0 until arr.length()) {
                val a = arr.getJSONObject(i)
                out.add(RemoteAdvice(
                    adviceId = a.optString("advice_id"),
                    subjectId = a.optString("subject_id"),
                    clinicianName = a.optString("clinician_name"),
                    advicePlanText = a.optString("advice_plan_text"),
                    adviceDosageText = a.optString("advice_dosage_text"),
                    adviceQuestionsText = a.optString("advice_questions_text"),
                    adviceNotesText = a.optString("advice_notes_text"),
                    state = a.optString("state"),
                    sentAt = a.optString("sent_at"),
                    viewedAt = a.optString("viewed_at")
                ))
            }
            Result.success(out)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

}
