/*
 * Records one consumption of an entitlement, with the same optional ref fields as the consume
 * request.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Amount defaults to 0 here, unlike the request's default of 1.
 */
data class ConsumptionDto(
    @SerializedName("consumption_id") val consumptionId: String = "",
    @SerializedName("entitlement_id") val entitlementId: String = "",
    @SerializedName("ref_type") val refType: String? = null,
    @SerializedName("ref_id") val refId: String? = null,
    val amount: Int = 0,
    @SerializedName("created_at") val createdAt: String? = null
)
