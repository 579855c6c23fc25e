/*
 * Immutable dispensing job tied to an rx id and version, with its batches listed; abnormal and
 * releaser may be null.
 */
package com.vellenex.app.data.mock

data class DispensingJob(
    val id: String,
    val rxId: String,
    val rxVersion: String,
    val status: DispensingStatus,
    val batches: List<DispensingBatch>,
    val operator: String,
    val reviewer: String,
    val abnormal: String?,
    val releaser: String?,
)
