package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 用户旅程聚合快照
 *
 * 参数：
 * - subject_id：当前 subject 标识。
 * - orders/sub_orders：订单、子订单。
 * - entitlements/instances：权益、执行实例。
 * - acceptances/tasks/executions：验收、任务、执行。
 * - deleted：已删除集合。
 * - sync：同步摘要。
 * - catalog_version：商品目录版本，缺省为 0。
 */
data class JourneyStateDto(
    @SerializedName("subject_id")
    val subjectId: String = "",
    val orders: List<JourneyOrderDto> = emptyList(),
    @SerializedName("sub_orders")
    val subOrders: List<OrderSubOrderDto> = emptyList(),
    val entitlements: List<EntitlementDto> = emptyList(),
    val instances: List<PlanInstanceDto> = emptyList(),
    val acceptances: List<PlanAcceptanceDto> = emptyList(),
    val tasks: List<PlanTaskDto> = emptyList(),
    val executions: List<PlanExecutionDto> = emptyList(),
    val deleted: JourneyDeletedDto = JourneyDeletedDto(),
    val sync: JourneySyncDto = JourneySyncDto(),
    @SerializedName("catalog_version")
    val catalogVersion: Int = 0
)
