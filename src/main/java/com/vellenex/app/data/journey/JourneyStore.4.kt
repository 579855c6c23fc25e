package com.vellenex.app.data.journey

import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.api.JourneyStateDto
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.data.model.EntitlementActivation
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.ShipTo
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.model.Task
import com.vellenex.app.data.model.TaskSource
import com.vellenex.app.data.model.TaskStatus
import com.vellenex.app.data.model.Entitlement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/** 多主体旅程状态的内存事实源。 */
object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    @Volatile private var serverScope: kotlinx.coroutines.CoroutineScope? = null
    /**
     * These sets record which ids came from a server projection, so the next projection for the
     * same subject can replace those rows instead of keeping them beside fresh copies. In this
     * file they change only inside applyServerProjection.
     */
    private val remoteOrderIds = mutableSetOf<String>()
    private val remoteSubOrderIds = mutableSetOf<String>()
    private val remoteEntitlementIds = mutableSetOf<String>()
    private val remoteInstanceIds = mutableSetOf<String>()
    private val remoteAcceptanceIds = mutableSetOf<String>()
    private val remoteTaskIds = mutableSetOf<String>()
    private val remoteExecutionIds = mutableSetOf<String>()

    /**
     * Synchronized so two projections cannot interleave their read of the state with their updates
     * to the remote id sets.
     */
    @Synchronized
    private fun applyServerProjection(journey: JourneyStateDto, subjectId: String) {
        val current = _state.value
        // The id sets are scoped to this subject, so clearing them later leaves other subjects'
        // projected ids in place.
        val oldRemoteOrderIds = current.orders.filter { it.subjectId == subjectId && it.id in remoteOrderIds }.map { it.id }.toSet()
        val oldRemoteSubOrderIds = current.subOrders.filter { it.subjectId == subjectId && it.id in remoteSubOrderIds }.map { it.id }.toSet()
        val oldRemoteEntitlementIds = current.entitlements.filter { it.subjectId == subjectId && it.id in remoteEntitlementIds }.map { it.id }.toSet()
        val oldRemoteInstanceIds = current.instances.filter { it.subjectId == subjectId && it.id in remoteInstanceIds }.map { it.id }.toSet()
        val oldRemoteAcceptanceIds = current.acceptances.filter { it.subjectId == subjectId && it.acceptanceId in remoteAcceptanceIds }.map { it.acceptanceId }.toSet()
        val oldRemoteTaskIds = current.tasks.filter { it.subjectId == subjectId && it.id in remoteTaskIds }.map { it.id }.toSet()
        val oldRemoteExecutionIds = current.executions.filter { it.subjectId == subjectId && it.id in remoteExecutionIds }.map { it.id }.toSet()
        val incomingServerOrderIds = journey.orders.mapNotNull { it.externalOrderId?.takeIf(String::isNotBlank) }.toSet()
        val incomingBackendOrderIds = journey.orders.map { it.orderId }.toSet()
        // Drop this subject's rows that came from the last projection, or that the payload now
        // carries under either its backend id or its external id. Example: a local order "x1" is
        // replaced when an incoming order has externalOrderId "x1", so it is not listed twice.
        val kept = current.orders.filterNot {
            it.subjectId == subjectId &&
                (it.id in remoteOrderIds || it.id in incomingServerOrderIds || it.id in incomingBackendOrderIds)
        }
        // Holds the ids of the orders that survive the filter above. Below, a local child row of
        // this subject stays only if its order id is in this set.
        val removedOrderIds = kept.map { it.id }.toSet()
        // Instances are built first because each order below fills in its pathway, tier,
        // acceptance and version from the first instance with the same order id.
        val instances = journey.instances.map { item ->
            val order = journey.orders.firstOrNull { it.orderId == item.orderId }
            PackageInstance(
                id = item.instanceId,
                orderId = item.orderId,
                subjectId = item.subjectId.ifBlank { subjectId },
                packageId = item.packageId,
                packageName = order?.packageName.orEmpty(),
                pathwayId = item.pathwayId.ifBlank { order?.pathwayId.orEmpty() },
                status = item.status,
                acceptanceId = item.acceptanceId,
                instanceVersion = item.version,
                acceptedAtMillis = parseServerMillis(journey.acceptances.find { it.acceptanceId == item.acceptanceId }?.acceptedAt),
                startsAtMillis = parseServerMillis(item.startsAt),
                endsAtMillis = parseServerMillis(item.endsAt),
                source = "Purchased",
            )
        }
        val serverOrders = journey.orders.map { order ->
            val instance = instances.firstOrNull { it.orderId == order.orderId }
            // totalMoney.amount wins over totalFen when it is present. An unknown status becomes
            // Unknown, and the raw text is kept in orderStatusKey. Payer and recipient fall back
            // to the order's subject and then to the projected subject. instanceVersion is "1.0"
            // when no instance matches.
            JourneyOrder(
                id = order.orderId,
                subjectId = order.subjectId.ifBlank { subjectId },
                packageId = order.packageId,
                packageName = order.packageName,
                pathwayId = order.pathwayId.ifBlank { instance?.pathwayId.orEmpty() },
                pathwayName = instance?.pathwayName.orEmpty(),
                tierName = instance?.tierName.orEmpty(),
                totalFen = order.totalMoney?.amount ?: order.totalFen,
                orderStatus = when (order.status) {
                    "awaiting_payment" -> JourneyOrderStatus.AwaitingPayment
                    "paid" -> JourneyOrderStatus.Paid
                    "cancelled" -> JourneyOrderStatus.Cancelled
                    else -> JourneyOrderStatus.Unknown
                },
                orderStatusKey = order.status,
                paymentStatus = order.paymentStatus,
                updatedAtMillis = parseServerMillis(order.updatedAt),
                cancelledAtMillis = parseServerMillis(order.cancelledAt),
                createdAtMillis = parseServerMillis(order.createdAt),
                paidAtMillis = parseServerMillis(order.paidAt),
                acceptanceId = instance?.acceptanceId.orEmpty(),
                instanceVersion = instance?.instanceVersion ?: "1.0",
                packageInstanceId = instance?.id,
                paymentChannel = order.paymentChannel.ifBlank { "服务端记录" },
                lines = order.lines.map {
                    CheckoutLine(
                        skuId = it.id,
                        packageName = it.name,
                        category = it.kind,
                        seller = it.seller,
                        priceFen = it.priceFen,
                        alreadyInPathway = it.priceFen > 0,
                    )
                },
                payerSubjectId = order.payerSubjectId.ifBlank { order.subjectId.ifBlank { subjectId } },
                recipientSubjectId = order.recipientSubjectId.ifBlank { order.subjectId.ifBlank { subjectId } },
                recipientName = order.recipientName,
                shipTo = order.shipTo?.let {
                    ShipTo(
                        addressId = it.addressId,
                        label = it.label,
                        receiver = it.receiver,
                        phone = it.phone,
                        region = it.region,
                        detail = it.detail,
                        proxyName = it.proxyName,
                        proxyPhone = it.proxyPhone,
                        proxyRelation = it.proxyRelation,
                    )
                },
            )
        }
        // Server orders come first, so firstOrNull lookups by id find the server copy before any
        // kept local one.
        val orders = serverOrders + kept
        // Only sub-orders whose order is in this payload are projected. The others are dropped.
        val subOrders = journey.subOrders.filter { it.orderId in incomingBackendOrderIds }.map { sub ->
            val order = serverOrders.firstOrNull { it.id == sub.orderId }
            // Both "partial" and "refunding" payment map to Refunding. Both "applied" and
            // "pending" refund map to Applied. Unmapped values become Unknown, with the raw text
            // in the matching key field.
            SubOrder(
                id = sub.subOrderId,
                packageLabel = listOfNotNull(order?.packageName?.takeIf(String::isNotBlank), sub.seller.takeIf(String::isNotBlank)).joinToString(" · "),
                seller = sub.seller,
                amountFen = sub.amountFen,
                payStatus = when (sub.paymentStatus) {
                    "paid" -> PaymentStatus.Paid
                    "refunded" -> PaymentStatus.Refunded
                    "unpaid" -> PaymentStatus.Unpaid
                    "partial" -> PaymentStatus.Refunding
                    "refunding" -> PaymentStatus.Refunding
                    else -> PaymentStatus.Unknown
                },
                paymentStatusKey = sub.paymentStatus,
                fulfillStatus = when (sub.fulfillmentStatus) {
                    "pending" -> FulfillmentStatus.Pending
                    "shipped" -> FulfillmentStatus.Shipped
                    "activated" -> FulfillmentStatus.Activated
                    "delivered" -> FulfillmentStatus.Delivered
                    else -> FulfillmentStatus.Unknown
                },
                fulfillmentStatusKey = sub.fulfillmentStatus,
                refundStatus = when (sub.refundStatus) {
                    "none" -> RefundStatus.None
                    "applied" -> RefundStatus.Applied
                    "pending" -> RefundStatus.Applied
                    "partial" -> RefundStatus.Partial
                    "done" -> RefundStatus.Done
                    "refunded" -> RefundStatus.Done
                    else -> RefundStatus.Unknown
                },
                refundStatusKey = sub.refundStatus,
                orderId = sub.orderId,
                packageId = order?.packageId,
                subjectId = order?.subjectId,
                fulfillmentKind = sub.kind,
                createdAtMillis = parseServerMillis(sub.createdAt),
            )
        } + current.subOrders.filter {
            // Other subjects are untouched. A local row of this subject stays only if it was never
            // projected and it has no order or its order survived.
            it.subjectId != subjectId ||
                (it.id !in remoteSubOrderIds && (it.orderId == null || it.orderId in removedOrderIds))
        }
        val keptInstances = current.instances.filterNot {
            // An instance of this subject is dropped if it was projected before, or if it names an
            // order that did not survive. An instance with a blank orderId is kept.
            it.subjectId == subjectId && (it.id in remoteInstanceIds || (it.orderId.isNotBlank() && it.orderId !in removedOrderIds))
        }
        val removedInstanceIds = keptInstances.map { it.id }.toSet()
        val finalInstances = instances + keptInstances
        // When planInstanceId is blank, the first instance of the same order is used.
        // createdAtMillis is the order's paid time, or 0 when the order is absent or unpaid.
        val entitlements = journey.entitlements.map { item ->
            Entitlement(
                id = item.entitlementId,
                label = item.name,
                plan = providerOf(item.kind),
                totalSessions = item.total,
                usedSessions = item.used,
                expiry = item.validUntil.orEmpty(),
                activationStatus = when (item.activation) {
                    "pending_info" -> EntitlementActivation.PendingInfo
                    "pending_schedule" -> EntitlementActivation.PendingSchedule
                    "pending_review" -> EntitlementActivation.PendingReview
                    "pending_device" -> EntitlementActivation.PendingDevice
                    "paused" -> EntitlementActivation.Paused
                    "active" -> EntitlementActivation.Active
                    "claimed" -> EntitlementActivation.Claimed
                    else -> EntitlementActivation.Unknown
                },
                activationStatusKey = item.activation,
                instanceId = item.planInstanceId.ifBlank { journey.instances.firstOrNull { it.orderId == item.orderId }?.instanceId },
                orderId = item.orderId,
                fulfillmentKind = item.kind,
                subjectId = item.subjectId.ifBlank { subjectId },
                createdAtMillis = serverOrders.firstOrNull { it.id == item.orderId }?.paidAtMillis ?: 0,
            )
        } + current.entitlements.filter {
            it.subjectId != subjectId ||
                (it.id !in remoteEntitlementIds &&
                    (it.orderId == null || it.orderId in removedOrderIds) &&
                    (it.instanceId == null || it.instanceId in removedInstanceIds))
        }
        val acceptances = journey.acceptances.map { acceptance ->
            val order = serverOrders.firstOrNull { it.id == acceptance.orderId }
            // The snapshot total is used only when it is above 0. Otherwise the order total is
            // used, and 0 if there is no order.
            PlanAcceptance(
                acceptanceId = acceptance.acceptanceId,
                instanceId = journey.instances.firstOrNull { it.acceptanceId == acceptance.acceptanceId }?.instanceId.orEmpty(),
                orderId = acceptance.orderId,
                subjectId = acceptance.subjectId.ifBlank { subjectId },
                instanceVersion = acceptance.version,
                packageId = acceptance.packageId,
                packageName = acceptance.snapshot.packageName.ifBlank { order?.packageName.orEmpty() },
                tierName = order?.tierName.orEmpty(),
                pathwayId = order?.pathwayId.orEmpty(),
                pathwayName = order?.pathwayName.orEmpty(),
                totalFen = acceptance.snapshot.totalFen.takeIf { it > 0 } ?: order?.totalFen ?: 0,
                acceptedAtMillis = parseServerMillis(acceptance.acceptedAt),
                acceptedBy = acceptance.acceptedBy.ifBlank { "本人" },
            )
        } + current.acceptances.filter {
            it.subjectId != subjectId ||
                (it.acceptanceId !in remoteAcceptanceIds && it.orderId in removedOrderIds)
        }
        // 每个任务取时间最晚的一条执行记录（创建与执行时间取较大者），同一时刻保留先出现的一条。
        val projectedExecutions = journey.executions
            .groupBy { it.taskId }
            .mapValues { (_, items) ->
                items.maxByOrNull { maxOf(parseServerMillis(it.createdAt), parseServerMillis(it.executedAt)) }
            }
        val serverTasks = journey.tasks.map { task ->
            val instance = instances.firstOrNull { it.id == task.instanceId }
            val projectedExecution = projectedExecutions[task.taskId]
            val status = when (task.status) {
                "blocked" -> TaskStatus.Blocked
                "waiting" -> TaskStatus.Waiting
                "done" -> TaskStatus.Done
                "skipped" -> TaskStatus.Skipped
                "todo" -> TaskStatus.Todo
                else -> TaskStatus.Unknown
            }
            // Any execution for the task marks it SelfReported, even a reversal. An unrecognised
            // status wins over the execution note and flags the task as pending verification.
            Task(
                id = task.taskId,
                subjectId = task.subjectId.ifBlank { subjectId },
                title = task.title,
                required = task.required,
                detail = task.detail,
                status = status,
                statusKey = task.status,
                execution = if (projectedExecution == null) null else TaskSource.SelfReported,
                executionSource = task.source,
                note = when {
                    status == TaskStatus.Unknown -> "状态待确认（${task.status}）"
                    projectedExecution != null -> projectedExecution.note?.takeIf(String::isNotBlank)
                    else -> null
                },
                packageInstanceId = task.instanceId.takeIf(String::isNotBlank),
                orderId = instance?.orderId,
                scheduledDate = task.scheduledDate.takeIf(String::isNotBlank),
                executedAtMillis = projectedExecution?.let { parseServerMillis(it.executedAt) },
                domain = domainOf(task.domain),
                acceptanceId = instance?.acceptanceId,
                instanceVersion = instance?.instanceVersion,
                serverTaskId = task.taskId,
                isVerificationPending = status == TaskStatus.Unknown,
                infoHint = if (status == TaskStatus.Unknown) "未识别服务端状态，已保留原值并暂停操作" else null,
            )
        }
        val keptTasks = current.tasks.filter {
            // A local task stays unless it was projected before or points at an instance that did
            // not survive. Tasks with no instance always stay.
            it.subjectId != subjectId || (it.id !in remoteTaskIds && !(it.packageInstanceId != null && it.packageInstanceId !in removedInstanceIds))
        }
        val removedTaskIds = keptTasks.map { it.id }.toSet()
        val tasks = serverTasks + keptTasks
        // packageInstanceId is looked up through the merged task list, so executions of kept local
        // tasks resolve too. It is empty when no task matches. switchedOn is true only for a
        // "done" entry that is not a reversal.
        val executions = journey.executions.map { item ->
            TaskExecution(
                id = item.executionId,
                taskId = item.taskId,
                packageInstanceId = tasks.firstOrNull { it.id == item.taskId }?.packageInstanceId.orEmpty(),
                subjectId = item.subjectId.ifBlank { subjectId },
                switchedOn = item.status == "done" && item.operationType != "reversal",
                note = item.note?.takeIf { it.isNotBlank() },
                executedAtMillis = parseServerMillis(item.executedAt),
                source = "self_reported",
                operationType = item.operationType,
                reversesExecutionId = item.reversesExecutionId,
                actorSubjectId = item.actorId,
                requestId = item.requestId,
                createdAtMillis = parseServerMillis(item.createdAt),
            )
        } + current.executions.filter {
            // This subject's executions whose task is no longer in the merged list are dropped
            // together with that task.
            !(it.subjectId == subjectId && (it.id in remoteExecutionIds || it.taskId !in removedTaskIds))
        }

        // The old remote ids are cleared only after every filter above has read them. Only this
        // subject's old ids are cleared, so ids projected for other subjects stay tracked. Then
        // every incoming id is added for the next projection.
        remoteOrderIds.removeAll(oldRemoteOrderIds)
        remoteSubOrderIds.removeAll(oldRemoteSubOrderIds)
        remoteEntitlementIds.removeAll(oldRemoteEntitlementIds)
        remoteInstanceIds.removeAll(oldRemoteInstanceIds)
        remoteAcceptanceIds.removeAll(oldRemoteAcceptanceIds)
        remoteTaskIds.removeAll(oldRemoteTaskIds)
        remoteExecutionIds.removeAll(oldRemoteExecutionIds)
        remoteOrderIds += journey.orders.map { it.orderId }
        remoteSubOrderIds += journey.subOrders.map { it.subOrderId }
        remoteEntitlementIds += journey.entitlements.map { it.entitlementId }
        remoteInstanceIds += journey.instances.map { it.instanceId }
        remoteAcceptanceIds += journey.acceptances.map { it.acceptanceId }
        remoteTaskIds += journey.tasks.map { it.taskId }
        remoteExecutionIds += journey.executions.map { it.executionId }

        // All collections are swapped in one patch so observers never see orders without their
        // sub-orders. The patch also clears isSyncing.
        patch {
            it.copy(
                orders = orders,
                subOrders = subOrders,
                instances = finalInstances,
                entitlements = entitlements,
                tasks = tasks,
                executions = executions,
                acceptances = acceptances,
                isSyncing = false,
            )
        }
    }

    /**
     * Does nothing until serverScope is set. The subject defaults to the current session.
     */
    fun requestServerSync(subjectId: String = SubjectSession.currentId.value) {
        val scope = serverScope ?: return
        scope.launch { syncServerState(subjectId) }
    }

    private fun enqueueTaskExecution(task: Task, payload: ExecuteTaskRequest, operationId: String) {
        val scope = serverScope ?: return
        // Only tasks whose id starts with "pt-" are sent to the server. Others return without
        // error.
        if (!task.id.startsWith("pt-")) return
        // The account and the timestamp are captured at enqueue time, so an account switch or a
        // delay before the coroutine runs does not change them.
        val accountId = currentAccountId()
        val runId = System.currentTimeMillis()
        scope.launch {
            executeTaskOnServer(
                operationId = operationId,
                accountId = accountId,
                payload = payload,
                task = task,
                operationTimeMillis = runId,
            )
        }
    }

}
