/*
 * Holds one versioned change to a care plan, tied to a subject, case, pathway and package
 * instance, with its review status, item list, reason and review note.
 */
package com.vellenex.app.data.journey

/**
 * All three millisecond timestamps default to 0L, and version starts at 1.
 */
data class PlanChange(
    val id: String = "",
    val subjectId: String = "",
    val caseId: String = "",
    val pathwayId: String = "",
    val packageInstanceId: String = "",
    val version: Int = 1,
    val status: PlanChangeStatus = PlanChangeStatus.Candidate,
    val items: List<String> = emptyList(),
    val reason: String = "",
    val reviewNote: String = "",
    val createdAtMillis: Long = 0L,
    val reviewedAtMillis: Long = 0L,
    val acceptedAtMillis: Long = 0L,
)
