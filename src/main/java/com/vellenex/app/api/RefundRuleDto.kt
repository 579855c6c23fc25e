package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Gson model of a refund rule, where missing keys fall back to windowDays 7 and partialAllowed
 * true.
 */
data class RefundRuleDto(
    @SerializedName("window_days") val windowDays: Int = 7,
    @SerializedName("partial_allowed") val partialAllowed: Boolean = true,
    val note: String? = null
)
