/*
 * Wraps a JSON items array of service requests, and an absent array stays an empty list.
 */
package com.vellenex.app.api

data class PlatformServiceListDto(
    val items: List<PlatformServiceRequestDto> = emptyList(),
)
