package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

// 智能补货候选 · price_fen 可为 null
data class AiReplenishmentItemDto(
    @SerializedName("spu_id") val spuId: String = "",
    val name: String = "",
    @SerializedName("last_purchased_at") val lastPurchasedAt: String = "",
    @SerializedName("days_since") val daysSince: Int = 0,
    @SerializedName("due_in_days") val dueInDays: Int = 0,
    val quantity: Int = 1,
    @SerializedName("price_fen") val priceFen: Int? = null,
    val available: Boolean = false,
    val reason: String = "",
)
