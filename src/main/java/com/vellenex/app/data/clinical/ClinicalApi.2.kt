package com.vellenex.app.data.clinical

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Client for the clinical API. Every call runs on the IO dispatcher and
 * reports its outcome as a [Result].
 */
class ClinicalApi {

    suspend fun records(context: Context, subjectId: String): Result<List<RemoteRecord>> =
        withContext(Dispatchers.IO) { fetchRecords(context, subjectId) }

    suspend fun prescriptions(context: Context, subjectId: String): Result<List<RemotePrescription>> =
        withContext(Dispatchers.IO) { fetchPrescriptions(context, subjectId) }

    /** Events after the given cursor. */
    suspend fun events(context: Context, subjectId: String, after: String? = null): Result<List<RemoteEvent>> =
        withContext(Dispatchers.IO) { fetchEvents(context, subjectId, after) }

    suspend fun cancelEncounter(context: Context, encounterId: String): Result<RemoteEncounter> =
        withContext(Dispatchers.IO) { cancelEncounterRemote(context, encounterId) }

    suspend fun followUps(context: Context, subjectId: String): Result<List<RemoteFollowUp>> =
        withContext(Dispatchers.IO) { fetchFollowUps(context, subjectId) }

    /**
     * The helper receives taskId before subjectId, the reverse of this signature's order. Keep
     * that order when editing either side.
     */
    suspend fun setFollowUpDone(
        context: Context,
        subjectId: String,
        taskId: String,
        done: Boolean,
    ): Result<Unit> = withContext(Dispatchers.IO) { updateFollowUpDone(context, taskId, subjectId, done) }

    suspend fun supplementRequests(context: Context, subjectId: String): Result<List<RemoteSupplementRequest>> =
        withContext(Dispatchers.IO) { fetchSupplementRequests(context, subjectId) }

    /**
     * requestId is passed ahead of subjectId to sendSupplement.
     */
    suspend fun submitSupplement(
        context: Context,
        subjectId: String,
        requestId: String,
    ): Result<RemoteSupplementRequest> =
        withContext(Dispatchers.IO) { sendSupplement(context, requestId, subjectId) }

    /**
     * optString gives an empty string, never null, for a missing or null key, so absent fields
     * arrive as "". The items list is built by strings from the optional "items" array, which is
     * null when the key is absent.
     */
    private fun parseSupplement(item: JSONObject): RemoteSupplementRequest = RemoteSupplementRequest(
        requestId = item.optString("request_id"),
        encounterId = item.optString("encounter_id"),
        subjectId = item.optString("subject_id"),
        items = strings(item.optJSONArray("items")),
        note = item.optString("note"),
        status = item.optString("status"),
        createdAt = item.optString("created_at"),
    )

    /**
     * encounterId is passed ahead of subjectId to fetchOutcome.
     */
    suspend fun outcome(context: Context, subjectId: String, encounterId: String): Result<RemoteOutcome> =
        withContext(Dispatchers.IO) { fetchOutcome(context, encounterId, subjectId) }

}
