/*
 * Describes one order line, with Gson mapping the price and entitlement fields to snake_case keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * If values are left out, the line has one unit, zero entitlements, the unlimited flag off and 90
 * valid days.
 */
data class CreateOrderLineRequest(
    val id: String,
    val name: String,
    val kind: String,
    val seller: String,
    @SerializedName("price_fen") val priceFen: Int,
    val quantity: Int = 1,
    @SerializedName("entitlement_total") val entitlementTotal: Int = 0,
    @SerializedName("entitlement_unlimited") val entitlementUnlimited: Boolean = false,
    @SerializedName("valid_days") val validDays: Int = 90,
)
