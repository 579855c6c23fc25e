package com.vellenex.app.data.transport

/**
 * Prefers [http] and falls back to [mock] whenever the HTTP request
 * returns an error.
 */
internal class AutoTransport(
    private val http: FsTransport,
    private val mock: FsTransport,
) : FsTransport {
    override suspend fun request(
        operation: String,
        params: Map<String, String>,
        body: Any?,
    ): FsResult {
        val viaHttp = http.request(operation, params, body)
        // Any Err triggers the fallback, offline or not; the mock's result, Err included, is
        // returned unchanged.
        return when (viaHttp) {
            is FsResult.Ok -> viaHttp
            is FsResult.Err -> mock.request(operation, params, body)
        }
    }
}
