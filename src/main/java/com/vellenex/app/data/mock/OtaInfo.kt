/*
 * Records OTA support and precheck details; the optional note defaults to null when omitted.
 */
package com.vellenex.app.data.mock

data class OtaInfo(
    val supported: Boolean,
    val tech: String,
    val precheck: String,
    val note: String? = null,
)
