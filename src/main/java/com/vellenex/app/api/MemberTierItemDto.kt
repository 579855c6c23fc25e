/*
 * Holds one named entry, with its note, in a tier's item list.
 */
package com.vellenex.app.api

data class MemberTierItemDto(
    val name: String = "",
    val note: String = "",
)
