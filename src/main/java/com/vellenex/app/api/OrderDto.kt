package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

// ===== 订单 =====

data class OrderDto(
    @SerializedName("order_id") val orderId: String = "",
    @SerializedName("external_order_id") val externalOrderId: String? = null,
    val status: String = "awaiting_payment",
    @SerializedName("total_fen") val totalFen: Int = 0,
    val lines: List<OrderLineDto> = emptyList(),
    @SerializedName("sub_orders") val subOrders: List<OrderSubOrderDto> = emptyList(),
    val entitlements: List<EntitlementDto> = emptyList(),
    @SerializedName("pathway_id") val pathwayId: String = "",
    @SerializedName("disease_id") val diseaseId: String = "",
    @SerializedName("paid_at") val paidAt: String? = null,
    @SerializedName("ship_to") val shipTo: ShipToDto? = null,
)
