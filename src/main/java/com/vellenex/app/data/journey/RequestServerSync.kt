/*
 * Pulls server state and ignores any failure, then flushes the task outbox.
 */
package com.vellenex.app.data.journey

internal suspend fun syncServerState(subjectId: String) {
    runCatching { JourneyStore.syncFromServer(subjectId) }
    JourneyStore.flushTaskOutbox()
}
