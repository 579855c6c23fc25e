/*
 * Wraps the JSON list of membership tiers found under its items key.
 */
package com.vellenex.app.api

data class MemberTierListDto(
    val items: List<MemberTierDto> = emptyList(),
)
