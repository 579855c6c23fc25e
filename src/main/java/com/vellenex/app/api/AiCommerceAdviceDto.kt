/*
 * Response model for one advice result, read by Gson with snake_case keys mapped through
 * SerializedName.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use, and
 * keys missing from the JSON keep these defaults; framework and bundle stay null when absent.
 */
data class AiCommerceAdviceDto(
    @SerializedName("advice_id") val adviceId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val day: String = "",
    val scene: String = "",
    @SerializedName("scene_label") val sceneLabel: String = "",
    val query: String = "",
    val blocked: Boolean = false,
    val reply: String = "",
    val context: AiCommerceContextDto = AiCommerceContextDto(),
    val safety: AiCommerceSafetyDto = AiCommerceSafetyDto(),
    val framework: AiMatchFrameworkDto? = null,
    val items: List<AiCommerceItemDto> = emptyList(),
    val bundle: AiCommerceBundleDto? = null,
    val alternatives: List<AiCommerceAlternativeDto> = emptyList(),
    val notes: List<String> = emptyList(),
)
