package com.vellenex.app.data.journey

/**
 * With a null journeyDao the reset is skipped, but the flush still runs.
 */
internal suspend fun attachServerSync() {
    // Put rows left in the `sending` state back into the retry queue first.
    JourneyStore.journeyDao?.resetSendingOutbox(System.currentTimeMillis())
    // Then send whatever is still queued.
    JourneyStore.flushTaskOutbox()
}
