/*
 * Safety report record read from snake_case JSON through Gson annotations. Every constructor
 * parameter has a default, so Kotlin emits a no-arg constructor, and Gson keeps those defaults for
 * keys missing from the JSON.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Unset text fields default to empty strings, while scope, severity and status start as drug,
 * moderate and reported. All timestamps are plain nullable strings that nothing here parses.
 */
data class SafetyReportDto(
    @SerializedName("report_id") val reportId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val scope: String = "drug",
    val category: String = "",
    val severity: String = "moderate",
    @SerializedName("occurred_at") val occurredAt: String? = null,
    val description: String = "",
    @SerializedName("current_state") val currentState: String? = null,
    val impact: String? = null,
    @SerializedName("clinic_id") val clinicId: String? = null,
    @SerializedName("prescription_id") val prescriptionId: String? = null,
    val status: String = "reported",
    @SerializedName("resolution_note") val resolutionNote: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("reviewed_at") val reviewedAt: String? = null,
    @SerializedName("closed_at") val closedAt: String? = null,
)
