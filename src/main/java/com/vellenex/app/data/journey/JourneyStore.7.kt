package com.vellenex.app.data.journey

import com.vellenex.app.data.model.EvidenceConfidence
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.PaymentStatus
import com.vellenex.app.data.model.RefundStatus
import com.vellenex.app.data.model.ShipTo
import com.vellenex.app.data.model.SubOrder
import com.vellenex.app.data.privacy.AccessLogStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.MutableStateFlow

object JourneyStore {
    private val _state = MutableStateFlow(JourneyState())

    /** Package checkout: one order plus one sub-order per seller. A repeated call for the same unpaid package within
     *  2 s returns the existing order. A purchase made for another family member is written to the access log. */
    @Synchronized
    fun createOrder(
        subjectId: String,
        draft: CheckoutDraft,
        payerSubjectId: String,
        recipientSubjectId: String,
        recipientName: String,
        shipTo: ShipTo?,
    ): JourneyOrder {
        // A repeat within 2000 ms reuses the order. One created at 10000 is returned for a call at
        // 11999, but a call at 12000 makes a new order. Paid or cancelled orders are never reused.
        val now = System.currentTimeMillis()
        _state.value.orders.find {
            it.subjectId == subjectId && it.packageId == draft.packageId &&
                it.status == JourneyOrderStatus.AwaitingPayment && now - it.createdAtMillis < 2000L
        }?.let { return it }
        val orderId = "ord-$now"
        // The order keeps every required or selected line, even excluded ones. Only the sub-orders
        // below drop excluded lines.
        val order = JourneyOrder(
            orderId, subjectId, draft.packageId, draft.packageName, draft.pathwayId, draft.pathwayName,
            draft.tierName, draft.totalFen, JourneyOrderStatus.AwaitingPayment,
            createdAtMillis = now,
            lines = draft.lines.filter { it.required || it.selected },
            payerSubjectId = payerSubjectId,
            recipientSubjectId = recipientSubjectId,
            recipientName = recipientName,
            shipTo = shipTo,
        )
        // One sub-order per seller holding that seller's chosen, non-excluded lines.
        val subs = draft.sellers.mapIndexed { idx, seller ->
            val subLines = draft.lines.filter {
                (it.required || it.selected) && !it.excluded && it.seller == seller
            }
            // Every seller in draft.sellers gets a sub-order, even with no matching lines; then
            // amountFen is 0 and kinds is empty. A line at 1200 fen with quantity 2 adds 2400.
            SubOrder(
                id = "sub-$orderId-$idx", title = "${draft.packageName} · $seller",
                seller = seller, amountFen = subLines.sumOf { it.priceFen * it.quantity },
                paymentStatus = PaymentStatus.Unpaid, fulfillmentStatus = FulfillmentStatus.Pending,
                refundStatus = RefundStatus.None, orderId = orderId, packageId = draft.packageId,
                buyerSubjectId = subjectId, kinds = subLines.map { it.kind }.distinct().joinToString(","),
                shipTo = shipTo, createdAtMillis = now,
            )
        }
        // Newest orders and sub-orders go first. Every case of this subject moves to the payment
        // stage, not only one tied to this package.
        patch { state ->
            state.copy(
                cases = state.cases.map {
                    if (it.subjectId == subjectId) it.copy(
                        previousStage = "资料准备", currentStage = "支付确认", nextAction = "完成支付",
                        updatedAtMillis = now,
                    ) else it
                },
                orders = listOf(order) + state.orders,
                subOrders = subs + state.subOrders,
            )
        }
        // Logged only when a recipient is given and differs from the payer. A blank recipientName
        // falls back to the id.
        if (recipientSubjectId.isNotBlank() && recipientSubjectId != payerSubjectId) {
            AccessLogStore.log(
                "家属代购", recipientSubjectId, recipientName.ifBlank { recipientSubjectId },
                "代购下单：${draft.packageName}（${draft.tierName}）",
                "付款人 $payerSubjectId · 使用人 $recipientSubjectId",
                "已获代购付款授权；售后归付款人",
            )
        }
        return order
    }

    /** Mall order, split into one sub-order per seller.
     *  A care-plan restock ([planName] non-blank) labels the entry as "方案补给 · X"; a plain 商城 purchase
     *  (planName blank) is labelled "商城订单". */
    @Synchronized
    fun createMerchOrder(
        subjectId: String,
        lines: List<CheckoutLine>,
        planPathwayId: String = "",
        planName: String = "",
        shipTo: ShipTo? = null,
    ): JourneyOrder? {
        // An empty cart creates nothing and returns null.
        if (lines.isEmpty()) return null
        val now = System.currentTimeMillis()
        val orderId = "ord-merch-$now"
        val isPlan = planName.isNotBlank()
        val orderTitle = if (isPlan) "方案补给 · $planName" else "商城订单"
        // Lines of 500 fen × 3 and 1000 fen × 1 give a total of 2500 fen.
        val total = lines.sumOf { it.priceFen * it.quantity }
        val order = JourneyOrder(
            orderId, subjectId, "merch-mall", orderTitle, planPathwayId, planName,
            if (isPlan) "方案组件/耗材" else "普通商品", total, JourneyOrderStatus.AwaitingPayment,
            createdAtMillis = now,
            lines = lines,
            shipTo = shipTo,
        )
        // 分账: one sub-order per seller holding that seller's lines.
        val subs = lines.groupBy { it.seller }.entries.mapIndexed { idx, (seller, subLines) ->
            val isTea = subLines.all { it.kind == "tea" }
            SubOrder(
                id = "sub-$orderId-$idx", title = if (isTea) "凉茶定制 · 药事履约" else "商城订单 · $seller",
                seller = seller, amountFen = subLines.sumOf { it.priceFen * it.quantity },
                paymentStatus = PaymentStatus.Unpaid, fulfillmentStatus = FulfillmentStatus.Pending,
                refundStatus = RefundStatus.None, orderId = orderId, packageId = "merch-mall",
                buyerSubjectId = subjectId, kinds = if (isTea) "tea" else "product",
                createdAtMillis = now,
            )
        }
        patch { state ->
            state.copy(orders = listOf(order) + state.orders, subOrders = subs + state.subOrders)
        }
        return order
    }

    fun order(orderId: String) = _state.value.orders.find { it.id == orderId }

    /** Settle a merch order: mark the order and its sub-orders paid, with fulfilment pending.
     *  Idempotent for an already paid order; null if missing or cancelled. */
    @Synchronized
    fun payMerchOrder(orderId: String): JourneyOrder? {
        val order = _state.value.orders.find { it.id == orderId } ?: return null
        // Cancelled is checked first, so a cancelled order can never become paid.
        if (order.status == JourneyOrderStatus.Cancelled) return null
        // An already paid order returns unchanged, so paidAtMillis keeps the first payment time.
        if (order.status == JourneyOrderStatus.Paid) return order
        val now = System.currentTimeMillis()
        val paid = order.copy(status = JourneyOrderStatus.Paid, paidAtMillis = now)
        patch { state ->
            state.copy(
                orders = state.orders.map { if (it.id == orderId) paid else it },
                subOrders = state.subOrders.map {
                    // Fulfilment is reset to Pending for every sub-order of this order.
                    if (it.orderId == orderId) it.copy(
                        paymentStatus = PaymentStatus.Paid,
                        fulfillmentStatus = FulfillmentStatus.Pending,
                    )
                    else it
                },
            )
        }
        return paid
    }

    @Synchronized
    fun cancelOrder(orderId: String) {
        patch { state ->
            state.copy(orders = state.orders.map {
                // Only an order still awaiting payment is cancelled. A paid order or unknown id
                // leaves the state unchanged, and sub-orders are not touched.
                if (it.id == orderId && it.status == JourneyOrderStatus.AwaitingPayment) it.copy(status = JourneyOrderStatus.Cancelled) else it
            })
        }
    }

    @Synchronized
    fun signDelivery(subOrderId: String, signedByName: String) {
        // Minute precision in the device zone.
        val now = Instant.ofEpochMilli(System.currentTimeMillis())
            .atZone(ZoneId.systemDefault())
            .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        patch { state ->
            state.copy(subOrders = state.subOrders.map {
                // No status check: a repeat call overwrites deliveredAt and signedBy, and an
                // unknown id changes nothing.
                if (it.id == subOrderId) it.copy(fulfillmentStatus = FulfillmentStatus.Delivered, deliveredAt = now, signedBy = signedByName) else it
            })
        }
    }

    /** Fill (or correct) the user's own self-reported value on an 自报 evidence item.
     *  Only the owner may report (caller passes their subjectId) and it stays SelfReported,
     *  never upgraded to an expert "实测". Blank input is ignored. */
    @Synchronized
    fun submitSelfReport(subjectId: String, evidenceId: String, value: String): Boolean {
        val trimmed = value.trim()
        if (trimmed.isBlank()) return false
        // The item must belong to the caller's subjectId; otherwise nothing is written.
        val item = _state.value.evidence.find { it.id == evidenceId && it.subjectId == subjectId } ?: return false
        if (item.source != EvidenceSource.SelfReported) return false
        // ISO yyyy-MM-dd in the device zone.
        val today = LocalDate.now().toString()
        patch { state ->
            state.copy(evidence = state.evidence.map {
                // Stay honestly 自报: answer + Available + 自报 confidence + today's self-report date + 自报 title. The
                // source/confidence stay SelfReported (never upgraded to 实测) and the "自报，未经专业核实" marker is kept.
                if (it.id == evidenceId && it.subjectId == subjectId) it.copy(
                    answer = trimmed, status = EvidenceStatus.Available, confidence = EvidenceConfidence.SelfReported,
                    recordedOn = today,
                    title = "自报补资料 · 未经专业核实",
                    recordedBy = "用户本人（自报，未经专业核实）",
                ) else it
            })
        }
        return true
    }

}
