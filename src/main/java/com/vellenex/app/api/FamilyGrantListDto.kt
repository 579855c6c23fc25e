/*
 * Wraps a list of family grants under items, defaulting to empty.
 */
package com.vellenex.app.api

data class FamilyGrantListDto(
    val items: List<FamilyGrantDto> = emptyList(),
)
