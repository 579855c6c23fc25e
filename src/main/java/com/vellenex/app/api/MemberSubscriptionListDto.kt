package com.vellenex.app.api

/** list-call envelope. */
data class MemberSubscriptionListDto(
    val items: List<MemberSubscriptionDto> = emptyList(),
)
