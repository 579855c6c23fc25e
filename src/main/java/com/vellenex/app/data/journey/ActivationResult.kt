package com.vellenex.app.data.journey

import com.vellenex.app.data.model.Entitlement
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task

/** 激活结果：订单、套餐实例、权益、今天的任务与子订单。 */
data class ActivationResult(
    val order: JourneyOrder,
    val instance: PackageInstance,
    val entitlements: List<Entitlement>,
    val todayTasks: List<Task>,
    val subOrders: List<SubOrder>,
)
