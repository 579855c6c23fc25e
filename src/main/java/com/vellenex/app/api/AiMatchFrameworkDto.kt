/*
 * Bundles a framework's state, layer, domain lists, condition stats, methods and rebuild details
 * into one object.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiMatchFrameworkDto(
    val state: String = "",
    val layer: AiMatchLayerDto = AiMatchLayerDto(),
    val domains: List<AiMatchDomainDto> = emptyList(),
    @SerializedName("used_domains")
    val usedDomains: List<String> = emptyList(),
    @SerializedName("missing_domains")
    val missingDomains: List<String> = emptyList(),
    val conditions: List<AiMatchConditionStatDto> = emptyList(),
    val methods: AiMatchMethodsDto = AiMatchMethodsDto(),
    val rebuild: AiMatchRebuildDto = AiMatchRebuildDto()
)
