/*
 * Carries one AI commerce match result parsed from JSON, with snake_case keys mapped by
 * SerializedName and nested safety, item and confidence objects.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values.
 */
data class AiCommerceMatchDto(
    @SerializedName("match_id") val matchId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val blocked: Boolean = false,
    val scene: String = "",
    @SerializedName("scene_label") val sceneLabel: String = "",
    val reply: String = "",
    val context: AiCommerceContextDto = AiCommerceContextDto(),
    val safety: AiCommerceSafetyDto = AiCommerceSafetyDto(),
    val framework: AiMatchFrameworkDto? = null,
    val items: List<AiCommerceItemDto> = emptyList(),
    val confidence: AiMatchConfidenceDto = AiMatchConfidenceDto()
)
