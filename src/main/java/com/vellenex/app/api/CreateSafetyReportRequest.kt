/*
 * Holds a new safety report for Gson, with snake_case JSON keys where @SerializedName names them.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Only subjectId, scope, category and description are required; severity defaults to "moderate"
 * and the other fields to null.
 */
data class CreateSafetyReportRequest(
    @SerializedName("subject_id")
    val subjectId: String,
    val scope: String,
    val category: String,
    val severity: String = "moderate",
    @SerializedName("occurred_at")
    val occurredAt: String? = null,
    val description: String,
    @SerializedName("current_state")
    val currentState: String? = null,
    val impact: String? = null,
    @SerializedName("clinic_id")
    val clinicId: String? = null,
    @SerializedName("prescription_id")
    val prescriptionId: String? = null
)
