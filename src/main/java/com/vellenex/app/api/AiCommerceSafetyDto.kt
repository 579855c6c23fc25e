/*
 * Holds the safety flags and an optional message attached to a match.
 */
package com.vellenex.app.api

data class AiCommerceSafetyDto(
    val flags: List<AiCommerceSafetyFlagDto> = emptyList(),
    val message: String? = null
)
