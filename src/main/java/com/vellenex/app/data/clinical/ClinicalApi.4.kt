package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Network entry points for clinical data. Each call runs its request on Dispatchers.IO, so callers
 * may invoke it from the main thread. Failures come back inside the Result rather than being
 * thrown here.
 */
object ClinicalApi {

    suspend fun ackAdvice(
        context: Context,
        subjectId: String,
        adviceId: String,
    ): Result<RemoteAdvice> = withContext(Dispatchers.IO) {
        // The helper takes adviceId before subjectId, the reverse of this function's parameter
        // order.
        ackAdviceRequest(context, adviceId, subjectId)
    }

    suspend fun dispensings(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDispensing>> = withContext(Dispatchers.IO) {
        dispensingsRequest(context, subjectId)
    }

    suspend fun decoctions(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDecoction>> = withContext(Dispatchers.IO) {
        decoctionsRequest(context, subjectId)
    }

    // A blank or literal "null" ack field means the advice has not been acknowledged.
    private fun parseAdvice(json: JSONObject): RemoteAdvice = RemoteAdvice(
        id = json.optString("advice_id"),
        encounterId = json.optString("encounter_id"),
        subjectId = json.optString("subject_id"),
        doctorId = json.optString("doctor_id"),
        body = json.optString("body"),
        summary = json.optString("summary"),
        createdAt = json.optString("created_at"),
        ackAt = json.optString("ack_at").takeIf { it.isNotBlank() && it != "null" },
        ackBy = json.optString("ack_by").takeIf { it.isNotBlank() && it != "null" },
    )

    suspend fun pushDispatches(
        context: Context,
        subjectId: String,
    ): Result<List<RemoteDispatch>> = withContext(Dispatchers.IO) {
        pushDispatchesRequest(context, subjectId)
    }

    /**
     * When the caller does not pass a platform, it defaults to "android".
     */
    suspend fun registerPushToken(
        context: Context,
        subjectId: String,
        token: String,
        platform: String = "android",
    ): Result<Unit> = withContext(Dispatchers.IO) {
        registerPushTokenRequest(context, subjectId, token, platform)
    }

    suspend fun ackDispatch(
        context: Context,
        subjectId: String,
        dispatchId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The helper takes dispatchId before subjectId, the reverse of this function's parameter
        // order.
        ackDispatchRequest(context, dispatchId, subjectId)
    }

    suspend fun markCareThreadRead(
        context: Context,
        subjectId: String,
        threadId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        // The helper takes threadId before subjectId, the reverse of this function's parameter
        // order.
        markCareThreadReadRequest(context, threadId, subjectId)
    }

    suspend fun bindSubject(
        context: Context,
        subjectId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        bindSubjectRequest(context, subjectId)
    }

    suspend fun uploadAttachment(
        context: Context,
        encounterId: String,
        subjectId: String,
        fileName: String,
        mime: String,
        bytes: ByteArray,
    ): Result<RemoteAttachment> = withContext(Dispatchers.IO) { uploadAttachmentRequest(context, encounterId, subjectId, fileName, mime, bytes) }
}
