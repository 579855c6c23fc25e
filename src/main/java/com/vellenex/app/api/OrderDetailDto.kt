package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

// ===== 订单 =====

data class OrderDetailDto(
    val order: OrderDto = OrderDto(),
    @SerializedName("sub_orders") val subOrders: List<OrderSubOrderDto> = emptyList(),
    val entitlements: List<EntitlementDto> = emptyList(),
)
