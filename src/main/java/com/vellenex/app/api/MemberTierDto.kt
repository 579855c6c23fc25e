/*
 * Holds one membership tier read from JSON, with @SerializedName mapping snake_case keys and
 * giving the fee both as whole fen and as a yuan string.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so fields missing from the JSON keep these values.
 */
data class MemberTierDto(
    @SerializedName("tier_id") val tierId: String = "",
    val name: String = "",
    @SerializedName("annual_fee_fen") val annualFeeFen: Int = 0,
    @SerializedName("annual_fee_yuan") val annualFeeYuan: String = "",
    @SerializedName("delivery_frequency") val deliveryFrequency: String = "quarterly",
    @SerializedName("delivery_frequency_label") val deliveryFrequencyLabel: String = "",
    @SerializedName("batch_count") val batchCount: Int = 4,
    @SerializedName("sku_manifest") val skuManifest: List<MemberTierItemDto> = emptyList(),
    val positioning: String = "",
)
