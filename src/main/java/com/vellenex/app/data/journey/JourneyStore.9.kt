package com.vellenex.app.data.journey

import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.domain.care.ProxyClaim
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 单一事实源：可观察的内存状态 + 核心业务动作（案例闸门、订单支付激活、代购认领）。
 */
object JourneyStore {

    private val _state = MutableStateFlow(JourneyState())

    @Synchronized
    fun setCaseGate(subjectId: String, gate: String) {
        val now = System.currentTimeMillis()
        patch { s ->
            s.copy(cases = s.cases.map {
                // Only cases of this subject change; any gate other than paused or blocked resets
                // the case to active.
                if (it.subjectId != subjectId) it
                else when (gate) {
                    "paused" -> it.copy(status = "paused", hint = "阶段暂停", nextAction = "恢复后继续执行", updatedAtMillis = now)
                    "blocked" -> it.copy(status = "blocked", hint = "阶段受阻", nextAction = "专业评估后恢复", updatedAtMillis = now)
                    else -> it.copy(status = "active", hint = "", nextAction = "完成今日任务", updatedAtMillis = now)
                }
            })
        }
    }

    // ---- 支付激活：订单 → 已支付 → 权益 → 任务 ----
    /**
     * 支付订单：开通权益、生成今日任务并创建套餐实例。
     * 本人订单直接激活；代购订单进入待认领，由使用人认领后激活。
     */
    @Synchronized
    fun payOrder(orderId: String, hasBoundDevice: Boolean): ActivationResult? =
        activateOrder(orderId, hasBoundDevice, commit = true)

    /**
     * 只读预演激活结果（不写入状态）——供 UI 在确认支付前渲染权益/任务效果。
     * 真实激活由 [payOrder] 完成；两者构造的对象同源。
     */
    @Synchronized
    internal fun previewOrderActivation(orderId: String, hasBoundDevice: Boolean): ActivationResult? =
        activateOrder(orderId, hasBoundDevice, commit = false)

    /** 按订单取已激活结果快照（支付后 UI 回显用；不修改状态）。 */
    fun activationFor(orderId: String): ActivationResult? {
        val snapshot = _state.value
        // Unlike activateOrder, only Paid orders are returned; everything is read from one
        // snapshot.
        val order = snapshot.orders.firstOrNull { it.id == orderId && it.status == JourneyOrderStatus.Paid } ?: return null
        val instance = snapshot.instances.firstOrNull { it.orderId == orderId } ?: return null
        return ActivationResult(
            order,
            instance,
            snapshot.entitlements.filter { it.orderId == orderId },
            todayTasks(order.subjectId).filter { it.orderId == orderId },
            snapshot.subOrders.filter { it.orderId == orderId },
        )
    }

    private fun activateOrder(orderId: String, hasBoundDevice: Boolean, commit: Boolean): ActivationResult? {
        val snapshot = _state.value
        val order = snapshot.orders.firstOrNull { it.id == orderId } ?: return null
        // Mall orders return null from both payOrder and the preview.
        if (order.packageId == "merch-mall") return null // 商品订单不走套餐激活
        val isProxy = ProxyClaim.isProxy(order)

        // 幂等重入：已支付则直接回显
        if (order.status == JourneyOrderStatus.Paid) {
            // A Paid order with no instance yields null rather than a partial result.
            val instance = snapshot.instances.firstOrNull { it.orderId == orderId } ?: return null
            return ActivationResult(
                order,
                instance,
                snapshot.entitlements.filter { it.orderId == orderId },
                todayTasks(order.subjectId).filter { it.orderId == orderId },
                snapshot.subOrders.filter { it.orderId == orderId },
            )
        }
        // 提交时，同主体同路径的自用计划先升级为已购
        if (commit && snapshot.instances.any { it.subjectId == order.subjectId && it.pathwayId == order.pathwayId && it.status == "active" && it.planSource == "SelfPlan" }) {
            // Runs before the limit guard, which re-reads _state.value instead of snapshot so the
            // upgraded plan is seen; preview skips the upgrade, and SelfPlan instances never block
            // either way.
            upgradeSelfPlan(order.subjectId, order.pathwayId, "Purchased", "购买套餐升级")
        }
        // 同主体同路径只允许一条 active/awaiting_claim 实例（限购守卫）；自用计划（SelfPlan）不阻塞。
        val blocking = _state.value.instances.any { it.subjectId == order.subjectId && it.pathwayId == order.pathwayId && it.planSource != "SelfPlan" && (it.status == "active" || it.status == "awaiting_claim") }
        // At most one active or awaiting_claim instance per subject and pathway; a second purchase
        // returns null and writes nothing.
        if (blocking) return null

        val now = System.currentTimeMillis()
        // Account and instance ids come from the same millisecond, so acc-<now> always pairs with
        // pi-<now>.
        val accountId = "acc-$now"
        val instanceId = "pi-$now"
        val durationDays = durationDaysOf(order)
        val activation = PlanAcceptance(
            accountId,
            instanceId,
            orderId,
            order.subjectId,
            order.instanceVersion,
            order.packageId,
            order.packageName,
            order.tierName,
            order.pathwayId,
            order.pathwayName,
            order.totalFen,
            order.lines.map { AcceptedComponent(it.name, it.kind, it.seller, it.priceFen, it.required, it.selectedSkuName, it.excluded) },
            now,
            if (isProxy) "使用人本人认领" else "本人"
        )
        val instance = PackageInstance(
            id = instanceId,
            orderId = orderId,
            subjectId = order.subjectId,
            packageId = order.packageId,
            packageName = order.packageName,
            pathwayId = order.pathwayId,
            pathwayName = order.pathwayName,
            tierName = order.tierName,
            status = if (isProxy) "awaiting_claim" else "active", // 代购待认领，使用人认领后激活
            planSource = "",
            reviewCadence = reviewCadenceOf(order),
            accountId = accountId,
            instanceVersion = order.instanceVersion,
            createdAtMillis = now,
            updatedAtMillis = now,
            endsAtMillis = now + durationDays * 24L * 3600 * 1000,
        )
        val paidOrder = order.copy(status = JourneyOrderStatus.Paid, paidAtMillis = now, accountId = accountId, instanceId = instanceId)
        // 本订单明细标记已支付；含服务/任务/数据项的非代购明细直接交付，其余待交付。
        val paidSubs = snapshot.subOrders.map {
            // kind is a comma-separated list; a null kind counts as empty and stays Pending, as do
            // all proxy lines.
            if (it.orderId != orderId) it else it.copy(
                paymentStatus = PaymentStatus.Paid,
                fulfillmentStatus = if ((it.kind ?: "").split(",").any { k -> k == "service" || k == "task" || k == "data" } && !isProxy) FulfillmentStatus.Activated else FulfillmentStatus.Pending,
            )
        }
        // Uses the same end time as the instance: a 30-day package adds 30 × 86,400,000 =
        // 2,592,000,000 ms to now.
        var entitlements = buildEntitlements(paidOrder, instance, hasBoundDevice, now + durationDays * 24L * 3600 * 1000)
        if (isProxy) entitlements = entitlements.map { it.copy(activation = EntitlementActivation.Claimed) }
        // 代购待认领：认领前不产出路径任务；本人订单照常生成。
        val tasks = if (isProxy) emptyList() else buildTasks(paidOrder, instance, hasBoundDevice, todayIso())
        // With commit = false the same objects are built and returned, but state is left
        // untouched.
        if (commit) {
            patch { s ->
                s.copy(
                    orders = s.orders.map { if (it.id == orderId) paidOrder else it },
                    subOrders = paidSubs,
                    instances = listOf(instance) + s.instances,
                    entitlements = entitlements + s.entitlements,
                    tasks = tasks + s.tasks,
                    acceptances = listOf(activation) + s.acceptances,
                    // 案例切换呈现态：代购=等待使用人，本人=启动执行。
                    cases = s.cases.map {
                        if (it.subjectId != order.subjectId) it
                        else {
                            // 已有目标名则沿用，没有才退化用套餐名。
                            val subject = it.goal.ifBlank { paidOrder.packageName }
                            it.copy(
                                goal = subject,
                                pathwayId = paidOrder.pathwayId,
                                stage = if (isProxy) ProxyClaim.caseStage() else "启动执行",
                                status = if (isProxy) "waiting" else "active",
                                hint = if (isProxy) ProxyClaim.caseWaiting() else "",
                                nextAction = if (isProxy) ProxyClaim.caseNextAction() else "完成今日任务",
                                updatedAtMillis = now,
                            )
                        }
                    },
                )
            }
        }
        return ActivationResult(paidOrder, instance, entitlements, tasks, paidSubs.filter { it.orderId == orderId })
    }

    // ---- 代购认领 ----
    /**
     * 使用人认领代购订单：把 awaiting_claim 的实例激活，并生成权益与路径任务。
     * 只有订单的 recipientSubjectId 可认领。
     * 成功返回 true；订单不存在/非代购/归属不符/无待认领实例 → false。
     */
    @Synchronized
    fun claimProxyOrder(orderId: String, bySubjectId: String, hasBoundDevice: Boolean): Boolean {
        val snapshot = _state.value
        val order = snapshot.orders.firstOrNull { it.id == orderId } ?: return false
        if (!ProxyClaim.isProxy(order)) return false // 只有代购订单需要认领
        if (order.recipientSubjectId != bySubjectId) return false // 归属守卫：仅使用人可认领
        // Only an awaiting_claim instance qualifies, so a second claim of the same order returns
        // false.
        val instance = snapshot.instances.firstOrNull { it.orderId == orderId && it.status == "awaiting_claim" } ?: return false
        val now = System.currentTimeMillis()
        // createdAtMillis and the end time restart at claim time, so the full duration counts from
        // the claim, not the payment.
        val claimed = instance.copy(status = "active", createdAtMillis = now, updatedAtMillis = now, endsAtMillis = now + durationDaysOf(order) * 24L * 3600 * 1000)
        val entitlements = buildEntitlements(order, claimed, hasBoundDevice, claimed.endsAtMillis)
        // 认领时才生成路径任务。
        val tasks = buildTasks(order, claimed, hasBoundDevice, todayIso())
        patch { s ->
            s.copy(
                instances = s.instances.map { if (it.id == claimed.id) claimed else it },
                entitlements = entitlements + s.entitlements.filter { it.orderId != order.id },
                tasks = tasks + s.tasks,
                cases = s.cases.map {
                    // Matches cases on the order's subjectId, not on bySubjectId.
                    if (it.subjectId != order.subjectId) it
                    else it.copy(stage = "启动执行", status = "active", hint = "", nextAction = "完成今日任务", updatedAtMillis = now)
                },
            )
        }
        return true
    }
}
