package com.vellenex.app.api

/**
 * Wraps refund requests under an "items" key, and a missing key leaves an empty list.
 */
data class RefundRequestListDto(
    val items: List<RefundRequestDto> = emptyList()
)
