package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * One page of appointments, with its page number, page size and the total count.
 */
data class AppointmentPageDto(
    val items: List<AppointmentDto> = emptyList(),
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
    val total: Int = 0,
)
