package com.vellenex.app.data.transport

/**
 * Selectable data transport. [request] takes an operation name, string params
 * and an optional body, and returns an [FsResult].
 */
interface FsTransport {
    /**
     * Defaults let callers pass only an operation: no params, null body.
     */
    suspend fun request(
        operation: String,
        params: Map<String, String> = emptyMap(),
        body: Any? = null,
    ): FsResult
}
