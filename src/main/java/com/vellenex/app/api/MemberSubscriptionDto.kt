package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * A member subscription row. `batches` + `liability_ledger`
 * default to empty so a response without them still parses.
 */
data class MemberSubscriptionDto(
    @SerializedName("subscription_id") val subscriptionId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("tier_id") val tierId: String = "",
    @SerializedName("tier_name") val tierName: String = "",
    @SerializedName("annual_fee_fen") val annualFeeFen: Int = 0,
    @SerializedName("annual_fee_yuan") val annualFeeYuan: String = "",
    val status: String = "awaiting_payment",
    @SerializedName("status_label") val statusLabel: String = "",
    @SerializedName("liability_fen") val liabilityFen: Int = 0,
    @SerializedName("liability_yuan") val liabilityYuan: String = "",
    @SerializedName("recognised_fen") val recognisedFen: Int = 0,
    @SerializedName("recognised_yuan") val recognisedYuan: String = "",
    @SerializedName("progress_pct") val progressPct: Int = 0,
    @SerializedName("starts_at") val startsAt: String? = null,
    @SerializedName("ends_at") val endsAt: String? = null,
    @SerializedName("contract_version") val contractVersion: String = "v1",
    @SerializedName("refund_reason") val refundReason: String = "",
    @SerializedName("created_at") val createdAt: String = "",
    @SerializedName("renewed_from") val renewedFrom: String? = null,
    val batches: List<MemberBatchDto> = emptyList(),
    @SerializedName("liability_ledger") val liabilityLedger: List<MemberLedgerEntryDto> = emptyList(),
    /** Id of the subscription this one was renewed into, or null. */
    @SerializedName("renewed_to") val renewedTo: String? = null,
)
