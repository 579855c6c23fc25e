/*
 * Holds one journey order as Gson decodes it, with snake_case JSON keys mapped onto camelCase
 * properties through SerializedName. Every constructor parameter has a default, so Kotlin emits a
 * no-argument constructor that Gson calls, and keys absent from the JSON keep the defaults shown
 * here.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * A new order starts as status awaiting_payment with payment status unpaid. The timestamps,
 * external order id, total money and ship-to stay null until the JSON supplies them.
 */
data class JourneyOrderDto(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    @SerializedName("package_id") val packageId: String = "",
    @SerializedName("package_name") val packageName: String = "",
    @SerializedName("total_fen") val totalFen: Int = 0,
    @SerializedName("total_money") val totalMoney: MoneyDto? = null,
    val status: String = "awaiting_payment",
    @SerializedName("payment_status") val paymentStatus: String = "unpaid",
    @SerializedName("payment_channel") val paymentChannel: String = "",
    val lines: List<OrderLineDto> = emptyList(),
    @SerializedName("external_order_id") val externalOrderId: String? = null,
    @SerializedName("pathway_id") val pathwayId: String = "",
    @SerializedName("disease_id") val diseaseId: String = "",
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("paid_at") val paidAt: String? = null,
    @SerializedName("cancelled_at") val cancelledAt: String? = null,
    @SerializedName("sub_orders") val subOrders: List<OrderSubOrderDto> = emptyList(),
    @SerializedName("payer_subject_id") val payerSubjectId: String = "",
    @SerializedName("recipient_subject_id") val recipientSubjectId: String = "",
    @SerializedName("recipient_name") val recipientName: String = "",
    @SerializedName("ship_to") val shipTo: ShipToDto? = null,
)
