package com.vellenex.app.domain

import kotlinx.coroutines.CompletableDeferred

/**
 * 挂起直到绑定握手完成。
 */
suspend fun awaitBindHandshake(handshake: CompletableDeferred<Unit>) = handshake.await()
