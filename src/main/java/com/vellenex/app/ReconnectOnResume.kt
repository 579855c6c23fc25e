/*
 * Waits 1.5 seconds, then attempts a domain auto-reconnect and ignores any failure.
 */
package com.vellenex.app

import kotlinx.coroutines.delay

private class ReconnectOnResume(
    private val locator: ServiceLocator,
) {
    suspend fun run() {
        delay(1500)
        runCatching { locator.domain.autoReconnectIfNeeded() }
    }
}
