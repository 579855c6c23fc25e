/*
 * Part of the backend stand-in (see BackendServer): orders and the journey, payments (billing:
 * every payment answers unpaid, nothing is ever charged or marked paid), entitlements, refund
 * requests, after-sales, platform services, herbal-tea jobs, member subscriptions and the AI
 * commerce advice (answered from the subject's own orders and steady signals).
 */
package com.vellenex.backend

import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.AfterSaleListDto
import com.vellenex.app.api.AiAdviceRequest
import com.vellenex.app.api.AiCommerceAdviceDto
import com.vellenex.app.api.AiCommerceContextDto
import com.vellenex.app.api.AiCommerceItemDto
import com.vellenex.app.api.AiCommerceMatchDto
import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.api.AiMatchConfidenceDto
import com.vellenex.app.api.AiMatchRequest
import com.vellenex.app.api.AiReplenishmentDto
import com.vellenex.app.api.AiReplenishmentItemDto
import com.vellenex.app.api.CancelPlatformServiceRequest
import com.vellenex.app.api.CreateAfterSaleRequest
import com.vellenex.app.api.CreateMemberSubscriptionRequest
import com.vellenex.app.api.CreateOrderRequest
import com.vellenex.app.api.CreatePlatformServiceRequest
import com.vellenex.app.api.CreateRefundRequest
import com.vellenex.app.api.EntitlementListDto
import com.vellenex.app.api.ExecuteTaskRequest
import com.vellenex.app.api.ExecuteTaskResultDto
import com.vellenex.app.api.JourneyOrderDto
import com.vellenex.app.api.JourneyPayResultDto
import com.vellenex.app.api.JourneyStateDto
import com.vellenex.app.api.JourneySyncDto
import com.vellenex.app.api.MemberBatchDto
import com.vellenex.app.api.MemberRefundRequest
import com.vellenex.app.api.MemberSubscriptionDto
import com.vellenex.app.api.MemberSubscriptionListDto
import com.vellenex.app.api.MemberTierListDto
import com.vellenex.app.api.MoneyDto
import com.vellenex.app.api.OrderDetailDto
import com.vellenex.app.api.OrderDto
import com.vellenex.app.api.OrderLineDto
import com.vellenex.app.api.OrderPageDto
import com.vellenex.app.api.OrderSubOrderDto
import com.vellenex.app.api.PaymentIntentDto
import com.vellenex.app.api.PaymentIntentRequest
import com.vellenex.app.api.PlanExecutionDto
import com.vellenex.app.api.PlanTaskDto
import com.vellenex.app.api.PlatformServiceListDto
import com.vellenex.app.api.PlatformServiceRequestDto
import com.vellenex.app.api.RefundRequestDto
import com.vellenex.app.api.RefundRequestListDto
import com.vellenex.app.api.ReturnShipRequest
import com.vellenex.app.api.TeaJobDto
import com.vellenex.app.api.TeaJobListDto
import com.vellenex.app.api.TeaJobRequest
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit

internal class Commerce(private val ids: Ids, private val catalog: Catalog, private val notices: Notices, private val care: Care) {
    val orders = LinkedHashMap<String, JourneyOrderDto>()
    val byKey = HashMap<String, Any>()
    val intents = LinkedHashMap<String, PaymentIntentDto>()
    val refunds = LinkedHashMap<String, RefundRequestDto>()
    val afterSales = LinkedHashMap<String, AfterSaleCaseDto>()
    val services = LinkedHashMap<String, PlatformServiceRequestDto>()
    val teaJobs = LinkedHashMap<String, TeaJobDto>()
    val members = LinkedHashMap<String, MemberSubscriptionDto>()
    val tasks = LinkedHashMap<String, PlanTaskDto>()
    val executions = LinkedHashMap<String, PlanExecutionDto>()
    val recommendations = HashMap<String, String>()
    val feedback = ArrayList<AiFeedbackRequest>()
    var revision = 0L

    fun order(id: String) = orders[id] ?: notFound("订单", id)

    /**
     * Runs [create] once per Idempotency-Key; a repeat answers what the first call made, while
     * [reuse] still holds for it (e.g. a booking not cancelled since).
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any> once(scope: String, key: String?, reuse: (T) -> Boolean = { true }, create: () -> T): T {
        if (key.isNullOrBlank()) return create()
        val k = "$scope:$key"
        (byKey[k] as T?)?.takeIf(reuse)?.let { return it }
        return create().also { byKey[k] = it }
    }

    fun placeOrder(req: CreateOrderRequest): JourneyOrderDto {
        val subjectId = need(req.subjectId, "subject_id")
        val lines = need(req.lines, "lines").ifEmpty { badRequest("订单没有商品") }
        val orderId = ids.next("ord")
        val now = Clock.now()
        val orderLines = lines.map { l ->
            if (l.priceFen < 0) badRequest("价格不正确：${l.name}")
            if (l.quantity < 1) badRequest("数量不正确：${l.name}")
            OrderLineDto(need(l.id, "lines.id"), need(l.name, "lines.name"), l.kind.orEmpty(), l.seller.orEmpty(), l.priceFen, l.quantity)
        }
        val subOrders = orderLines.groupBy { it.seller }.map { (seller, ls) ->
            OrderSubOrderDto(
                subOrderId = ids.next("sub"), orderId = orderId, seller = seller,
                amountFen = ls.sumOf { it.priceFen * it.quantity }, kind = ls.first().kind, createdAt = now,
            )
        }
        val total = orderLines.sumOf { it.priceFen * it.quantity }
        val order = JourneyOrderDto(
            orderId = orderId, subjectId = subjectId, packageId = req.packageId.orEmpty(), packageName = req.packageName.orEmpty(),
            totalFen = total, totalMoney = MoneyDto(total), lines = orderLines, externalOrderId = req.externalOrderId,
            pathwayId = req.pathwayId.orEmpty(), diseaseId = req.diseaseId.orEmpty(), createdAt = now, updatedAt = now,
            subOrders = subOrders, payerSubjectId = req.payerSubjectId ?: subjectId,
            recipientSubjectId = req.recipientSubjectId ?: subjectId, recipientName = req.recipientName.orEmpty(), shipTo = req.shipTo,
        )
        orders[orderId] = order
        revision++
        notices.add(subjectId, "order", "订单已提交", "「${order.packageName.ifBlank { orderLines.first().name }}」待支付，共 ${yuan(total)} 元", "order", orderId)
        return order
    }

    fun detailOf(o: JourneyOrderDto) = OrderDetailDto(toOrder(o), o.subOrders, emptyList())

    fun toOrder(o: JourneyOrderDto) = OrderDto(
        orderId = o.orderId, externalOrderId = o.externalOrderId, status = o.status, totalFen = o.totalFen, lines = o.lines,
        subOrders = o.subOrders, pathwayId = o.pathwayId, diseaseId = o.diseaseId, paidAt = o.paidAt, shipTo = o.shipTo,
    )

    /** Billing stand-in: nothing is charged, so the order stays as it is, unpaid. */
    fun payResult(o: JourneyOrderDto) = JourneyPayResultDto(order = o, subOrders = o.subOrders)

    fun subOrder(subjectId: String, subOrderId: String): Pair<JourneyOrderDto, OrderSubOrderDto> {
        for (o in orders.values) if (o.subjectId == subjectId) o.subOrders.firstOrNull { it.subOrderId == subOrderId }?.let { return o to it }
        notFound("子订单", subOrderId)
    }

    fun subscribe(req: CreateMemberSubscriptionRequest, renewedFrom: String? = null): MemberSubscriptionDto {
        val tier = catalog.memberTiers().firstOrNull { it.tierId == need(req.tierId, "tier_id") } ?: notFound("会员档位", req.tierId)
        val order = placeOrder(
            CreateOrderRequest(
                subjectId = req.subjectId, packageId = tier.tierId, packageName = tier.name,
                lines = listOf(com.vellenex.app.api.CreateOrderLineRequest(tier.tierId, tier.name, "member", "", tier.annualFeeFen)),
                shipTo = req.shipTo,
            )
        )
        val count = tier.batchCount.coerceAtLeast(1)
        val start = LocalDate.now()
        val perBatch = tier.annualFeeFen / count
        val batches = (1..count).map { seq ->
            MemberBatchDto(
                batchId = ids.next("mb"), seq = seq, plannedDate = start.plusMonths((12L / count) * (seq - 1)).toString(),
                items = tier.skuManifest, goodsValueFen = perBatch, goodsValueYuan = yuan(perBatch),
            )
        }
        val sub = MemberSubscriptionDto(
            subscriptionId = ids.next("msub"), orderId = order.orderId, subjectId = req.subjectId, tierId = tier.tierId,
            tierName = tier.name, annualFeeFen = tier.annualFeeFen, annualFeeYuan = yuan(tier.annualFeeFen),
            status = "awaiting_payment", statusLabel = "待支付", liabilityYuan = yuan(0), recognisedYuan = yuan(0),
            createdAt = Clock.now(), renewedFrom = renewedFrom, batches = batches,
        )
        members[sub.subscriptionId] = sub
        return sub
    }

    fun member(id: String) = members[id] ?: notFound("会员订阅", id)

    /** The subject's ordered lines, newest order first, one per item id. */
    fun orderedLines(subjectId: String): List<Pair<OrderLineDto, String>> =
        orders.values.filter { it.subjectId == subjectId }.reversed()
            .flatMap { o -> o.lines.map { it to (o.createdAt ?: Clock.now()) } }
            .distinctBy { it.first.id }

    fun itemOf(line: OrderLineDto, at: String, reason: String) = AiCommerceItemDto(
        spuId = line.id, name = line.name, categoryCode = line.kind, seller = line.seller, priceFen = line.priceFen,
        available = true, reasons = listOf(reason, "上次下单 ${at.take(10)}"), score = 1.0, confidence = "medium",
    )

    fun contextOf(subjectId: String): AiCommerceContextDto {
        val s = care.steadyStateOf(subjectId)
        return AiCommerceContextDto(state = s.first, stateLabel = s.second, overall = s.third, evaluated = s.third != null)
    }
}

internal fun yuan(fen: Int): String = "%d.%02d".format(fen / 100, fen % 100)

private fun afterSaleLabel(status: String) = when (status) {
    "requested" -> "待审核"; "approved" -> "待寄回"; "return_shipped" -> "退货已寄出"
    "cancelled" -> "已取消"; "completed" -> "已完成"; else -> status
}

private fun afterSaleTypeLabel(type: String) = when (type) {
    "refund_only" -> "仅退款"; "return_refund" -> "退货退款"; "exchange" -> "换货"; else -> type
}

internal fun commerceRoutes(r: Router, state: BackendState) {
    val m = state.commerce
    val notices = state.notices

    // ── Orders & journey ──
    r.post("orders") { c ->
        c.userId
        val req = c.body(CreateOrderRequest::class.java)
        val order = m.once("order", c.idempotencyKey()) { m.placeOrder(req) }
        created(m.detailOf(m.order(order.orderId)))
    }
    r.get("orders") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val size = c.q("page_size")?.toIntOrNull() ?: 50
        val all = m.orders.values.filter { it.subjectId == subjectId }.reversed()
        ok(OrderPageDto(all.take(size).map { m.toOrder(it) }, 1, size, all.size))
    }
    r.get("journey/state") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val orders = m.orders.values.filter { it.subjectId == subjectId }
        val tasks = m.tasks.values.filter { it.subjectId == subjectId }
        ok(
            JourneyStateDto(
                subjectId = subjectId, orders = orders, subOrders = orders.flatMap { it.subOrders },
                tasks = tasks, executions = m.executions.values.filter { it.subjectId == subjectId },
                sync = JourneySyncDto(revision = m.revision, cursor = c.q("cursor")), catalogVersion = state.catalog.version,
            )
        )
    }
    r.post("orders/{id}/pay") { c -> c.userId; ok(m.payResult(m.order(c.p("id")))) }
    r.post("journey/orders/{id}/pay") { c -> c.userId; ok(m.payResult(m.order(c.p("id")))) }
    r.post("journey/tasks/{id}/executions") { c ->
        c.userId
        val req = c.body(ExecuteTaskRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        val status = need(req.status, "status")
        val result = m.once("exec", c.idempotencyKey()) {
            val taskId = c.p("id")
            val now = Clock.now()
            if (req.reversesExecutionId != null && m.executions[req.reversesExecutionId] == null) notFound("执行记录", req.reversesExecutionId!!)
            val task = (m.tasks[taskId] ?: PlanTaskDto(taskId = taskId, subjectId = subjectId, source = "client", createdAt = now))
                .copy(status = if (req.reversesExecutionId != null) "todo" else status, updatedAt = now)
            val exec = PlanExecutionDto(
                executionId = req.executionId ?: ids(state).next("exe"), taskId = taskId, subjectId = subjectId, status = status,
                evidenceRefs = req.evidenceRefs.orEmpty(), note = req.note.orEmpty(), executedAt = req.executedAt ?: now,
                operationType = if (req.reversesExecutionId != null) "reverse" else "record",
                reversesExecutionId = req.reversesExecutionId, actorId = "user:${c.userId}", requestId = c.idempotencyKey().orEmpty(), createdAt = now,
            )
            m.tasks[taskId] = task
            m.executions[exec.executionId] = exec
            m.revision++
            ExecuteTaskResultDto(task, exec)
        }
        created(result)
    }

    // ── Payments (billing stand-in: never paid) ──
    r.post("payments/intents") { c ->
        c.userId
        val req = c.body(PaymentIntentRequest::class.java)
        val order = m.order(need(req.orderId, "order_id"))
        // Every intent has provider "none", sandbox false and status "requires_payment". The
        // confirm route below does not change either the intent or its order.
        val intent = PaymentIntentDto(
            intentId = ids(state).next("pi"), orderId = order.orderId, channel = req.channel ?: "wechat", provider = "none",
            amountFen = order.totalFen, status = "requires_payment", sandbox = false, expiresAt = Clock.plusHours(1),
        )
        m.intents[intent.intentId] = intent
        created(intent)
    }
    r.get("payments/intents/{id}") { c -> c.userId; ok(m.intents[c.p("id")] ?: notFound("支付意图", c.p("id"))) }
    r.post("payments/intents/{id}/confirm") { c ->
        c.userId
        val intent = m.intents[c.p("id")] ?: notFound("支付意图", c.p("id"))
        ok(m.payResult(m.order(intent.orderId)))
    }

    // ── Entitlements: made only by a paid order, so none here ──
    r.get("entitlements") { c -> c.userId; c.requireQ("subject_id"); ok(EntitlementListDto(emptyList())) }
    r.post("entitlements/{id}/consume") { c -> c.userId; notFound("权益", c.p("id")) }
    r.post("entitlements/{id}/release") { c -> c.userId; notFound("权益", c.p("id")) }

    // ── Refund requests ──
    r.get("refund-requests") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(RefundRequestListDto(m.refunds.values.filter { it.subjectId == subjectId }.reversed()))
    }
    r.post("refund-requests") { c ->
        c.userId
        val req = c.body(CreateRefundRequest::class.java)
        val (order, sub) = m.subOrder(need(req.subjectId, "subject_id"), need(req.subOrderId, "sub_order_id"))
        need(req.reason, "reason")
        // Nothing in this stub marks a sub-order's paymentStatus as "paid", so no refund request
        // can be created through this route.
        if (sub.paymentStatus != "paid") conflict("ORDER_NOT_PAID", "订单未支付，无需退款")
        val amount = req.amountFen ?: (sub.amountFen - sub.refundedFen)
        if (amount <= 0 || amount > sub.amountFen - sub.refundedFen) badRequest("退款金额不正确")
        val refund = m.once("refund", c.idempotencyKey()) {
            RefundRequestDto(ids(state).next("rr"), order.orderId, sub.subOrderId, req.subjectId, amount, req.reason, requestedAt = Clock.now())
                .also { m.refunds[it.requestId] = it }
        }
        created(refund)
    }
    r.post("refund-requests/{id}/cancel") { c ->
        c.userId
        val rr = m.refunds[c.p("id")] ?: notFound("退款申请", c.p("id"))
        if (rr.status != "pending") conflict("INVALID_STATE", "退款申请已${rr.status}，不能取消")
        ok(rr.copy(status = "cancelled", decidedAt = Clock.now(), decidedBy = "user").also { m.refunds[it.requestId] = it })
    }

    // ── Platform services ──
    r.get("platform-services") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(PlatformServiceListDto(m.services.values.filter { it.subjectId == subjectId }.reversed()))
    }
    r.post("platform-services") { c ->
        c.userId
        val req = c.body(CreatePlatformServiceRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        // Any entitlementId in the request gets a 404 before a booking is made.
        if (req.entitlementId != null) notFound("权益", req.entitlementId!!)
        val svc = m.once("svc", c.idempotencyKey()) {
            val taken = m.services.values.any { it.status == "booked" && it.provider == req.provider && it.slotDate == req.slotDate && it.slotTime == req.slotTime }
            if (taken) conflict("SLOT_TAKEN", "该时段已被预约")
            PlatformServiceRequestDto(
                requestId = ids(state).next("ps"), subjectId = subjectId, serviceId = need(req.serviceId, "service_id"),
                serviceName = need(req.serviceName, "service_name"), provider = req.provider.orEmpty(),
                slotDate = need(req.slotDate, "slot_date"), slotTime = need(req.slotTime, "slot_time"), durationMin = req.durationMin,
                note = req.note, pathwayId = req.pathwayId.orEmpty(), diseaseId = req.diseaseId.orEmpty(),
                planInstanceId = req.planInstanceId.orEmpty(), createdAt = Clock.now(),
            ).also {
                m.services[it.requestId] = it
                notices.add(subjectId, "service", "服务已预约", "${it.serviceName} ${it.slotDate} ${it.slotTime}", "platform_service", it.requestId)
            }
        }
        created(m.services.getValue(svc.requestId))
    }
    r.post("platform-services/{id}/cancel") { c ->
        c.userId
        val svc = m.services[c.p("id")] ?: notFound("服务预约", c.p("id"))
        if (svc.status != "booked") conflict("INVALID_STATE", "该预约已${svc.status}，不能取消")
        val reason = c.body(CancelPlatformServiceRequest::class.java).reason
        ok(svc.copy(status = "cancelled", cancelledAt = Clock.now(), cancelReason = reason).also { m.services[it.requestId] = it })
    }

    // ── After-sales ──
    r.get("after-sales") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val items = m.afterSales.values.filter { it.subjectId == subjectId && (c.q("status") == null || it.status == c.q("status")) }.reversed()
        ok(AfterSaleListDto(items, items.size))
    }
    r.get("after-sales/{id}") { c -> c.userId; ok(m.afterSales[c.p("id")] ?: notFound("售后单", c.p("id"))) }
    r.post("after-sales") { c ->
        c.userId
        val req = c.body(CreateAfterSaleRequest::class.java)
        val order = m.order(need(req.orderId, "order_id"))
        if (order.subjectId != need(req.subjectId, "subject_id")) notFound("订单", req.orderId)
        val sub = req.subOrderId?.let { id -> order.subOrders.firstOrNull { it.subOrderId == id } ?: notFound("子订单", id) }
        val type = need(req.type, "type")
        need(req.reason, "reason")
        // The app's after-sale statuses (ui/orders): a return is approved for sending back at once, the rest wait for review.
        val status = if (type == "return_refund" || type == "exchange") "approved" else "requested"
        val case = m.once("as", c.idempotencyKey()) {
            val now = Clock.now()
            AfterSaleCaseDto(
                caseId = ids(state).next("as"), orderId = order.orderId, orderNo = order.externalOrderId ?: order.orderId,
                packageName = order.packageName, subOrderId = sub?.subOrderId, subjectId = req.subjectId, type = type,
                typeLabel = afterSaleTypeLabel(type), reason = req.reason, status = status, statusLabel = afterSaleLabel(status),
                requestedFen = req.amountFen ?: sub?.amountFen ?: order.totalFen, slaDueAt = Clock.plusDays(2), createdAt = now, updatedAt = now,
            ).also {
                m.afterSales[it.caseId] = it
                notices.add(req.subjectId, "after_sale", "售后申请已提交", "${it.typeLabel}：${it.reason}", "after_sale", it.caseId)
            }
        }
        created(m.afterSales.getValue(case.caseId))
    }
    r.post("after-sales/{id}/return-ship") { c ->
        c.userId
        val case = m.afterSales[c.p("id")] ?: notFound("售后单", c.p("id"))
        val req = c.body(ReturnShipRequest::class.java)
        if (case.status != "approved") conflict("INVALID_STATE", "当前状态「${case.statusLabel}」不需要寄回")
        ok(
            case.copy(
                status = "return_shipped", statusLabel = afterSaleLabel("return_shipped"), returnCarrier = need(req.carrier, "carrier"),
                returnTrackingNo = need(req.trackingNo, "tracking_no"), updatedAt = Clock.now(),
            ).also { m.afterSales[it.caseId] = it }
        )
    }
    r.post("after-sales/{id}/cancel") { c ->
        c.userId
        val case = m.afterSales[c.p("id")] ?: notFound("售后单", c.p("id"))
        if (case.status == "cancelled" || case.status == "completed") conflict("INVALID_STATE", "售后单已${case.statusLabel}，不能取消")
        ok(case.copy(status = "cancelled", statusLabel = afterSaleLabel("cancelled"), updatedAt = Clock.now()).also { m.afterSales[it.caseId] = it })
    }

    // ── Herbal tea ──
    r.post("herbal-tea/jobs") { c ->
        c.userId
        val req = c.body(TeaJobRequest::class.java)
        val jobId = need(req.jobId, "job_id")
        val job = m.teaJobs.getOrPut(jobId) {
            TeaJobDto(
                jobId, need(req.subjectId, "subject_id"), need(req.skuId, "sku_id"), req.skuName.orEmpty(), req.fulfill ?: "decoction",
                req.snapshot.orEmpty(), req.priceFen, createdAt = Clock.now(),
            )
        }
        created(job)
    }
    r.get("herbal-tea/jobs") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(TeaJobListDto(m.teaJobs.values.filter { it.subjectId == subjectId }.reversed()))
    }

    // ── Membership ──
    r.get("member/tiers") { c -> c.userId; ok(MemberTierListDto(state.catalog.memberTiers())) }
    r.get("member/subscriptions") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        ok(MemberSubscriptionListDto(m.members.values.filter { it.subjectId == subjectId }.reversed()))
    }
    r.post("member/subscriptions") { c ->
        c.userId
        val req = c.body(CreateMemberSubscriptionRequest::class.java)
        need(req.subjectId, "subject_id")
        if (!req.contractAccepted) badRequest("请先阅读并同意会员合同", "CONTRACT_NOT_ACCEPTED")
        created(m.member(m.once("member", req.idempotencyKey) { m.subscribe(req) }.subscriptionId))
    }
    r.get("member/subscriptions/{id}") { c -> c.userId; ok(m.member(c.p("id"))) }
    r.post("member/subscriptions/{id}/renew") { c ->
        c.userId
        val old = m.member(c.p("id"))
        if (old.renewedTo != null) conflict("ALREADY_RENEWED", "该会员已续约：${old.renewedTo}")
        val next = m.once("renew", c.str("idempotency_key")) {
            m.subscribe(CreateMemberSubscriptionRequest(old.subjectId, old.tierId, true), renewedFrom = old.subscriptionId)
        }
        m.members[old.subscriptionId] = old.copy(renewedTo = next.subscriptionId)
        created(next)
    }
    r.post("member/subscriptions/{id}/refund") { c ->
        c.userId
        val sub = m.member(c.p("id"))
        c.body(MemberRefundRequest::class.java)
        // Both branches end in a 409, so a member refund is never granted here.
        if (sub.status == "awaiting_payment") conflict("NOT_PAID", "会员费未支付，无需退款")
        conflict("INVALID_STATE", "当前状态「${sub.statusLabel}」不能申请退款")
    }
    r.post("member/batches/{id}/sign") { c ->
        c.userId
        val batchId = c.p("id")
        val sub = m.members.values.firstOrNull { s -> s.batches.any { it.batchId == batchId } } ?: notFound("会员批次", batchId)
        val batch = sub.batches.first { it.batchId == batchId }
        need(c.str("name"), "name")
        // This route always ends in a 409, whatever the batch status is. No batch is ever signed.
        if (batch.status != "shipped" && batch.status != "delivered") conflict("NOT_SHIPPED", "第 ${batch.seq} 期尚未发货，不能签收")
        conflict("INVALID_STATE", "第 ${batch.seq} 期状态为 ${batch.status}")
    }

    // ── AI commerce: from the subject's own orders and steady state ──
    fun matchItems(subjectId: String, words: List<String>, limit: Int?): List<AiCommerceItemDto> {
        val lines = m.orderedLines(subjectId)
        // Matching only runs over the subject's own earlier order lines. itemOf sets available to
        // true, score to 1.0 and confidence to "medium" for every item, whatever the item is.
        val hits = if (words.isEmpty()) lines.map { (l, at) -> m.itemOf(l, at, "你曾下单过此商品") }
        else lines.filter { (l, _) -> words.any { w -> l.name.contains(w) || l.kind.contains(w) } }
            .map { (l, at) -> m.itemOf(l, at, "与「${words.joinToString(" ")}」相符") }
        return hits.take(limit ?: 5)
    }

    r.post("ai/commerce/advise") { c ->
        c.userId
        val req = c.body(AiAdviceRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        val query = req.query.orEmpty().trim()
        val words = query.split(Regex("[\\s,，。、;；?？!！]+")).filter { it.isNotBlank() }
        val items = matchItems(subjectId, words, req.limit)
        val id = ids(state).next("adv")
        m.recommendations[id] = subjectId
        val reply = when {
            items.isEmpty() && query.isEmpty() -> "还没有下单记录，暂无可推荐的商品"
            items.isEmpty() -> "在你的下单记录中没有找到与「$query」相符的商品"
            else -> "根据「${query.ifEmpty { "下单记录" }}」找到 ${items.size} 件商品：" + items.joinToString("、") { it.name }
        }
        ok(
            AiCommerceAdviceDto(
                adviceId = id, subjectId = subjectId, day = Clock.today(), scene = req.scene.orEmpty(), query = query, reply = reply,
                context = m.contextOf(subjectId), items = items,
            )
        )
    }
    r.post("ai/commerce/match") { c ->
        c.userId
        val req = c.body(AiMatchRequest::class.java)
        val subjectId = need(req.subjectId, "subject_id")
        // If a non-blank scene matches nothing, the route falls back to all ordered lines. So an
        // empty result means only that the subject has no orders.
        val items = matchItems(subjectId, listOfNotNull(req.scene?.takeIf { it.isNotBlank() }), req.limit)
            .ifEmpty { matchItems(subjectId, emptyList(), req.limit) }
        val id = ids(state).next("mat")
        m.recommendations[id] = subjectId
        ok(
            AiCommerceMatchDto(
                matchId = id, subjectId = subjectId, scene = req.scene.orEmpty(), context = m.contextOf(subjectId), items = items,
                reply = if (items.isEmpty()) "还没有下单记录，暂无可匹配的商品" else "按下单记录匹配到 ${items.size} 件商品",
                confidence = AiMatchConfidenceDto(medium = items.size),
            )
        )
    }
    r.post("ai/commerce/feedback") { c ->
        c.userId
        val req = c.body(AiFeedbackRequest::class.java)
        val rec = need(req.recId, "rec_id")
        if (m.recommendations[rec] == null) notFound("推荐", rec)
        need(req.eventType, "event_type")
        m.feedback += req
        ok(mapOf("status" to "recorded", "rec_id" to rec, "event_type" to req.eventType))
    }
    r.get("ai/commerce/replenishment") { c ->
        c.userId
        val subjectId = c.requireQ("subject_id")
        val cycle = c.q("cycle_days")?.toIntOrNull() ?: 30
        val today = LocalDate.now()
        val items = m.orderedLines(subjectId).map { (l, at) ->
            val days = ChronoUnit.DAYS.between(OffsetDateTime.parse(at).toLocalDate(), today).toInt()
            AiReplenishmentItemDto(
                spuId = l.id, name = l.name, lastPurchasedAt = at, daysSince = days, dueInDays = cycle - days,
                quantity = l.quantity, priceFen = l.priceFen, available = true,
                reason = if (days >= cycle) "距上次下单已 $days 天，已到补货周期" else "距上次下单 $days 天，${cycle - days} 天后到补货周期",
            )
        }.sortedBy { it.dueInDays }
        val id = ids(state).next("rep")
        m.recommendations[id] = subjectId
        val s = state.care.steadyStateOf(subjectId)
        // The fifth argument is always true here, whatever the subject's orders or signals are.
        ok(AiReplenishmentDto(subjectId, Clock.today(), s.first, s.second, true, id, cycle, items))
    }
}

internal fun ids(state: BackendState) = state.ids
