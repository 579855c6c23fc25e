/*
 * Describes one product candidate in a commerce match as Gson parses it; toAdviceView adds up
 * priceFen across the items for the bundle total, counting a null price as 0.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * priceFen is an integer amount in fen, a hundredth of the currency unit, so 1999 means 19.99 CNY;
 * available defaults to false.
 */
data class AiCommerceItemDto(
    @SerializedName("spu_id") val spuId: String = "",
    val name: String = "",
    val subtitle: String = "",
    @SerializedName("category_code") val categoryCode: String = "",
    @SerializedName("legal_class") val legalClass: String = "",
    val seller: String = "",
    @SerializedName("price_fen") val priceFen: Int? = null,
    val currency: String = "CNY",
    val available: Boolean = false,
    @SerializedName("unavailable_reason") val unavailableReason: String? = null,
    val fit: String? = null,
    val score: Double = 0.0,
    val reasons: List<String> = emptyList(),
    val confidence: String? = null,
    @SerializedName("matched_rules") val matchedRules: List<String> = emptyList(),
    @SerializedName("condition_fit") val conditionFit: String? = null,
)
