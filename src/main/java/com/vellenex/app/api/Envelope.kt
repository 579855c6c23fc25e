package com.vellenex.app.api

/**
 * Uniform server response wrapper. `meta` is kept as an open map and
 * defaults to null.
 */
data class Envelope<T>(
    val request_id: String? = null,
    val data: T? = null,
    val meta: Map<String, Any>? = null
)
