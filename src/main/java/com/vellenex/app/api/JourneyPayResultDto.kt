/*
 * Groups an order with its sub-orders, plan instance, tasks and entitlements; missing keys leave
 * lists empty, instance null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class JourneyPayResultDto(
    val order: JourneyOrderDto = JourneyOrderDto(),
    @SerializedName("sub_orders") val subOrders: List<OrderSubOrderDto> = emptyList(),
    val instance: PlanInstanceDto? = null,
    val tasks: List<PlanTaskDto> = emptyList(),
    val entitlements: List<EntitlementDto> = emptyList(),
)
