/*
 * One alternative product; a missing priceFen stays null rather than becoming zero.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class AiCommerceAlternativeDto(
    @SerializedName("spu_id") val spuId: String = "",
    val name: String = "",
    @SerializedName("price_fen") val priceFen: Int? = null,
    val reason: String = "",
)
