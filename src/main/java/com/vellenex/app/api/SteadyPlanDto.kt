/*
 * Holds one daily plan as read by Gson. Snake_case JSON keys are mapped through SerializedName,
 * and every field defaults to an empty value.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadyPlanDto(
    @SerializedName("plan_id") val planId: String = "",
    val state: String = "",
    @SerializedName("state_label") val stateLabel: String = "",
    val title: String = "",
    val summary: String = "",
    @SerializedName("model_version") val modelVersion: String = "",
    val actions: List<SteadyActionDto> = emptyList(),
    val progress: SteadyProgressDto = SteadyProgressDto(),
)
