package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses. Keys
 * missing from the JSON keep these defaults.
 */
data class PlanTaskDto(
    @SerializedName("task_id") val taskId: String = "",
    @SerializedName("instance_id") val instanceId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val title: String = "",
    val detail: String = "",
    val domain: String = "",
    val phase: String = "",
    val required: Boolean = false,
    @SerializedName("scheduled_date") val scheduledDate: String = "",
    val status: String = "todo",
    val source: String = "server",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
