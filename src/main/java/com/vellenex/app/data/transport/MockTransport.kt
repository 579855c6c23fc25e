package com.vellenex.app.data.transport

/**
 * In-memory transport.
 *
 * Register a handler per operation name. The handler receives the flattened
 * params and body and returns an [FsResult]. Any operation without a registered
 * handler, or whose handler throws, yields an empty success (`Ok(null)`).
 */
object MockTransport : FsTransport {

    private val handlers =
        mutableMapOf<String, (Map<String, String>, Any?) -> FsResult>()

    fun register(operation: String, handler: (Map<String, String>, Any?) -> FsResult) {
        handlers[operation] = handler
    }

    override suspend fun request(operation: String, params: Map<String, String>, body: Any?): FsResult {
        val handler = handlers[operation] ?: return FsResult.Ok(null)
        return runCatching { handler(params, body) }.getOrElse { FsResult.Ok(null) }
    }
}
