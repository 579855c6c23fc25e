/*
 * Waits 1.5 seconds after resume, then tries an auto-reconnect and ignores any failure.
 */
package com.vellenex.app

import kotlinx.coroutines.delay

/** 回到前台后稍作延迟，再按需自动重连；失败时忽略。 */
internal suspend fun autoReconnectOnResume(locator: ServiceLocator) {
    delay(1500)
    runCatching { locator.domain.autoReconnectIfNeeded() }
}
