package com.vellenex.app.data.model

/** A seller's slice of an order. */
data class SubOrder(
    val id: String = "",
    val title: String = "",
    val seller: String = "",
    val amountFen: Int = 0,
    val paymentStatus: PaymentStatus = PaymentStatus.Unpaid,
    val paymentStatusRaw: String = "",
    val fulfillmentStatus: FulfillmentStatus = FulfillmentStatus.Pending,
    val fulfillmentStatusRaw: String = "",
    val refundStatus: RefundStatus = RefundStatus.None,
    val refundStatusRaw: String = "",
    val orderId: String? = null,
    val packageId: String? = null,
    val subjectId: String? = null,
    val componentId: String? = null,
    val kind: String? = null,
    val shipTo: ShipTo? = null,
    val signedAt: String = "",
    val signedByName: String = "",
    val createdAtMillis: Long = 0,
)
