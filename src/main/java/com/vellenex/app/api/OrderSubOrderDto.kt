/*
 * Maps one JSON sub-order, which is tied to an order id and a seller, and carries its own amount
 * and separate payment, fulfillment and refund statuses.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values: the statuses
 * start as unpaid, pending and none, and both timestamps stay null.
 */
data class OrderSubOrderDto(
    @SerializedName("sub_order_id") val subOrderId: String = "",
    @SerializedName("order_id") val orderId: String = "",
    val seller: String = "",
    @SerializedName("amount_fen") val amountFen: Int = 0,
    @SerializedName("payment_status") val paymentStatus: String = "unpaid",
    @SerializedName("fulfillment_status") val fulfillmentStatus: String = "pending",
    @SerializedName("refund_status") val refundStatus: String = "none",
    @SerializedName("refunded_fen") val refundedFen: Int = 0,
    @SerializedName("fulfilled_at") val fulfilledAt: String? = null,
    val kind: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
)
