package com.vellenex.app.data.journey

import androidx.room.Dao

/**
 * Room DAO for the journey server projection: the per-owner sync cursor, the projected rows (one
 * JSON payload per entity and kind) and the outbox of task executions waiting to be sent.
 */
@Dao
interface JourneyDao {
    /** Payloads of one kind stored for an owner ("account\nsubject"). */
    suspend fun projectionPayloads(ownerKey: String, kind: String): List<String>

    suspend fun syncState(ownerKey: String): JourneySyncStateEntity?

    /** Removes the owner's projection rows and its sync state. */
    suspend fun deleteProjections(ownerKey: String)

    /**
     * Writes one page in a single transaction: deletes the ids listed per kind, upserts [rows] and
     * stores [state].
     */
    suspend fun applySyncPage(
        state: JourneySyncStateEntity,
        rows: List<JourneyProjectionEntity>,
        deletedByType: Map<String, List<String>>,
    )

    /** Removes every projection row and sync state of an account. */
    suspend fun deleteAccountProjectionsAndSync(accountId: String?)

    suspend fun enqueueOutbox(entry: JourneyOutboxEntity)

    /** Outbox rows of the account still to send (state "pending"), oldest first. */
    suspend fun activeOutbox(accountId: String): List<JourneyOutboxEntity>

    /** Marks a pending row as "sending"; returns the number of rows changed. */
    suspend fun markOutboxSending(operationId: String, nowMillis: Long): Int

    suspend fun markOutboxPending(operationId: String, error: String, nowMillis: Long)

    suspend fun markOutboxConflict(operationId: String, error: String, nowMillis: Long)

    suspend fun deleteOutbox(operationId: String)

    /** Puts rows left in "sending" (e.g. after a crash) back to "pending". */
    suspend fun resetSendingOutbox(nowMillis: Long)
}
