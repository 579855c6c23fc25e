/*
 * Holds one safety report; rxId is nullable, and every other field is a required String.
 */
package com.vellenex.app.data.mock

data class SafetyReport(
    val id: String,
    val type: String,
    val occurredAt: String,
    val rxId: String?,
    val description: String,
    val status: String,
    val caseRef: String,
)
