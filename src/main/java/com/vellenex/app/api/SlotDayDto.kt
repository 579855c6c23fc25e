/*
 * Groups the bookable times under one date string; times is empty when absent.
 */
package com.vellenex.app.api

data class SlotDayDto(
    val date: String = "",
    val times: List<SlotTimeDto> = emptyList(),
)
