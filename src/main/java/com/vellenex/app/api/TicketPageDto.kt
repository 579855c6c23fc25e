/*
 * Holds one page of tickets and a total count; both default to empty or zero.
 */
package com.vellenex.app.api

data class TicketPageDto(
    val items: List<TicketDto> = emptyList(),
    val total: Int = 0,
)
