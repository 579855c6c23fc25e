/*
 * Holds a list of entitlement grant lines, empty by default.
 */
package com.vellenex.app.api

data class EntitlementListDto(
    val items: List<EntitlementDto> = emptyList()
)
