/*
 * Maps one order line from JSON. Because every parameter has a default, keys missing from the JSON
 * keep those values, such as quantity 1.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class OrderLineDto(
    val id: String = "",
    val name: String = "",
    val kind: String = "",
    val seller: String = "",
    @SerializedName("price_fen") val priceFen: Int = 0,
    val quantity: Int = 1,
)
