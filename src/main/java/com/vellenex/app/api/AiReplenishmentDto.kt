/*
 * Holds one subject's replenishment response as parsed by Gson, with snake_case JSON keys mapped
 * through SerializedName.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so Kotlin emits a no-arg constructor and Gson keeps these defaults
 * for absent keys.
 */
data class AiReplenishmentDto(
    @SerializedName("subject_id") val subjectId: String = "",
    val day: String = "",
    val state: String = "",
    @SerializedName("state_label") val stateLabel: String = "",
    @SerializedName("commerce_allowed") val commerceAllowed: Boolean = true,
    @SerializedName("rec_id") val recId: String? = null,
    @SerializedName("cycle_days") val cycleDays: Int = 30,
    val items: List<AiReplenishmentItemDto> = emptyList(),
)
