/*
 * Holds one plan-execution record as Gson reads or writes it, mapping snake_case JSON keys onto
 * these camelCase properties.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * With every parameter defaulted, Kotlin emits a no-argument constructor that Gson calls, so keys
 * absent from the JSON keep these values, e.g. status stays done.
 */
data class PlanExecutionDto(
    @SerializedName("execution_id") val executionId: String = "",
    @SerializedName("task_id") val taskId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val status: String = "done",
    @SerializedName("evidence_refs") val evidenceRefs: List<String> = emptyList(),
    val note: String = "",
    @SerializedName("executed_at") val executedAt: String? = null,
    @SerializedName("operation_type") val operationType: String = "record",
    @SerializedName("reverses_execution_id") val reversesExecutionId: String? = null,
    @SerializedName("actor_id") val actorId: String = "",
    @SerializedName("request_id") val requestId: String = "",
    @SerializedName("created_at") val createdAt: String? = null
)
