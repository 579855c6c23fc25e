/*
 * Wraps a list of alert preferences under items, defaulting to empty.
 */
package com.vellenex.app.api

data class FamilyAlertPrefListDto(
    val items: List<FamilyAlertPrefDto> = emptyList(),
)
