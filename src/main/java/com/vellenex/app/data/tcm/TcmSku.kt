/*
 * Holds one catalog item as an immutable value, plus a second constructor that takes the catalog's
 * own field names and passes them on by position.
 */
package com.vellenex.app.data.tcm

/**
 * Arguments are passed by position, so standardName fills legalClass, standardCode fills channel,
 * source fills daodi, batchId fills specification, aiSummary fills batchStatus, aiInsight fills
 * traceElements and toxic fills controlled.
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
) {
    /** The catalog's own field names: standard name/code, source, batch, AI summary and insight. */
    constructor(
        id: String,
        name: String,
        standardName: String,
        standardCode: String,
        origin: String,
        source: String,
        batchId: String,
        aiSummary: String,
        aiInsight: String,
        prescription: Boolean,
        condition: String,
        caution: String,
        toxic: Boolean = false,
    ) : this(id, name, standardName, standardCode, origin, source, batchId, aiSummary, aiInsight, prescription, toxic, condition, caution)
}
