/*
 * Stores a task execution as a pending outbox row with the request serialized to JSON, then asks
 * the store to flush the outbox right away.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.data.model.Task

internal suspend fun executeTaskOnServer(
    operationId: String,
    accountId: String,
    request: ExecuteTaskRequest,
    task: Task,
    now: Long
) {
    // Without a DAO the call returns quietly, so nothing is queued or flushed.
    val dao = JourneyStore.journeyDao ?: return
    dao.enqueueOutbox(
        JourneyOutboxEntity(
            operationId,
            accountId,
            request.subjectId,
            task.id,
            JourneyStore.gson.toJson(request),
            "pending",
            0,
            null,
            now,
            now
        )
    )
    // Try to send the queued row right away.
    JourneyStore.flushTaskOutbox()
}
