/*
 * Request body for recording a task execution; SerializedName maps properties to snake_case JSON
 * keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Only subjectId and status must be given; other fields default to null or empty.
 */
data class ExecuteTaskRequest(
    @SerializedName("subject_id") val subjectId: String,
    val status: String,
    @SerializedName("execution_id") val executionId: String? = null,
    val note: String = "",
    val reason: String? = null,
    @SerializedName("executed_at") val executedAt: String? = null,
    @SerializedName("reverses_execution_id") val reversesExecutionId: String? = null,
    @SerializedName("evidence_refs") val evidenceRefs: List<String> = emptyList(),
)
