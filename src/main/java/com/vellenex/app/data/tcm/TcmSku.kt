package com.vellenex.app.data.tcm

/**
 * Only controlled has a default, false; every other field must be supplied.
 */
data class TcmSku(
    val id: String,
    val name: String,
    val legalClass: String,
    val channel: String,
    val origin: String,
    val daodi: String,
    val specification: String,
    val batchStatus: String,
    val traceElements: String,
    val rxRequired: Boolean,
    val controlled: Boolean = false,
    val claimBoundary: String,
    val safety: String
)
