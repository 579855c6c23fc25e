/*
 * Holds a scored condition context parsed by Gson, with SerializedName mapping the snake_case JSON
 * keys onto camelCase properties.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * The scores are nullable, so a missing value stays distinct from zero, while commerceContext
 * falls back to "none".
 */
data class AiCommerceContextDto(
    val state: String = "",
    @SerializedName("state_label") val stateLabel: String = "",
    val overall: Int? = null,
    val recovery: Int? = null,
    @SerializedName("load_score") val loadScore: Int? = null,
    @SerializedName("commerce_context") val commerceContext: String = "none",
    val evaluated: Boolean = false,
    val conditions: List<String> = emptyList(),
    @SerializedName("preferred_scene") val preferredScene: String = "",
)
