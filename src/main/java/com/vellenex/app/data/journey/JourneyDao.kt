package com.vellenex.app.data.journey

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Room DAO for the journey ledger tables: the server projection (`journey_projection`), its paging
 * cursor (`journey_sync_state`) and the queue of task executions waiting to be sent
 * (`journey_outbox`).
 */
@Dao
abstract class JourneyDao {
    @Query("SELECT * FROM journey_sync_state WHERE ownerKey = :ownerKey")
    abstract suspend fun syncState(ownerKey: String): JourneySyncStateEntity?

    @Query("SELECT payloadJson FROM journey_projection WHERE ownerKey = :ownerKey AND kind = :kind")
    abstract suspend fun projectionPayloads(ownerKey: String, kind: String): List<String>

    @Query("DELETE FROM journey_projection WHERE ownerKey = :ownerKey")
    abstract suspend fun deleteProjections(ownerKey: String)

    @Query("DELETE FROM journey_projection WHERE ownerKey = :ownerKey AND kind = :kind AND entityId IN (:entityIds)")
    abstract suspend fun deleteProjectionIds(ownerKey: String, kind: String, entityIds: List<String>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertProjections(rows: List<JourneyProjectionEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun upsertSyncState(state: JourneySyncStateEntity)

    /**
     * One page of a sync: the ids the server reports deleted go first, then the page's rows, then
     * the cursor, all in one transaction so a stored cursor never runs ahead of its rows.
     */
    @Transaction
    open suspend fun applySyncPage(
        state: JourneySyncStateEntity,
        rows: List<JourneyProjectionEntity>,
        deletedByType: Map<String, List<String>>,
    ) {
        deletedByType.forEach { (kind, ids) ->
            if (ids.isNotEmpty()) deleteProjectionIds(state.ownerKey, kind, ids)
        }
        if (rows.isNotEmpty()) upsertProjections(rows)
        upsertSyncState(state)
    }

    @Query("DELETE FROM journey_projection WHERE accountId = :accountId")
    abstract suspend fun deleteAccountProjections(accountId: String?)

    @Query("DELETE FROM journey_sync_state WHERE accountId = :accountId")
    abstract suspend fun deleteAccountSyncState(accountId: String?)

    @Transaction
    open suspend fun deleteAccountProjectionsAndSync(accountId: String?) {
        deleteAccountProjections(accountId)
        deleteAccountSyncState(accountId)
    }

    /** A repeated operationId keeps the row already queued. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    abstract suspend fun enqueueOutbox(entry: JourneyOutboxEntity)

    @Query("SELECT * FROM journey_outbox WHERE accountId = :accountId AND state = 'pending' ORDER BY createdAtMillis")
    abstract suspend fun activeOutbox(accountId: String): List<JourneyOutboxEntity>

    /** Leases a pending row for sending; returns 1 when this caller got it, 0 otherwise. */
    @Query("UPDATE journey_outbox SET state = 'sending', attemptCount = attemptCount + 1, updatedAtMillis = :now WHERE operationId = :operationId AND state = 'pending'")
    abstract suspend fun markOutboxSending(operationId: String, now: Long): Int

    @Query("UPDATE journey_outbox SET state = 'pending', lastError = :error, updatedAtMillis = :now WHERE operationId = :operationId")
    abstract suspend fun markOutboxPending(operationId: String, error: String?, now: Long)

    @Query("UPDATE journey_outbox SET state = 'conflict', lastError = :error, updatedAtMillis = :now WHERE operationId = :operationId")
    abstract suspend fun markOutboxConflict(operationId: String, error: String?, now: Long)

    @Query("UPDATE journey_outbox SET state = 'pending', updatedAtMillis = :now WHERE state = 'sending'")
    abstract suspend fun resetSendingOutbox(now: Long)

    @Query("DELETE FROM journey_outbox WHERE operationId = :operationId")
    abstract suspend fun deleteOutbox(operationId: String)
}
