/*
 * Gson model of one refund request, with SerializedName mapping snake_case keys onto camelCase
 * properties. Identifiers default to empty strings, and decision-related fields are nullable with
 * null defaults.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can use. Keys
 * missing from the JSON then keep these defaults: status stays "pending" and amountFen stays 0.
 */
data class RefundRequestDto(
    @SerializedName("request_id") val requestId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("sub_order_id") val subOrderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("amount_fen") val amountFen: Int = 0,
    val reason: String = "",
    val status: String = "pending",
    @SerializedName("requested_at") val requestedAt: String? = null,
    @SerializedName("decided_at") val decidedAt: String? = null,
    @SerializedName("decided_by") val decidedBy: String? = null,
    @SerializedName("decision_note") val decisionNote: String? = null,
    @SerializedName("refund_id") val refundId: String? = null,
    @SerializedName("external_order_id") val externalOrderId: String? = null
)
