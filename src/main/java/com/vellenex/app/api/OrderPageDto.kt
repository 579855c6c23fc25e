/*
 * Maps one JSON page of orders together with its paging counts; missing keys default to page 1 and
 * page size 20.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class OrderPageDto(
    val items: List<OrderDto> = emptyList(),
    @SerializedName("page") val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
    val total: Int = 0,
)
