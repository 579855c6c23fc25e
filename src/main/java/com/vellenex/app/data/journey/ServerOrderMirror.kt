/*
 * Turns a local journey order into a server order and returns what the local store holds for it
 * after a sync. pay previews activation and passes the result to mirror, which sends paid lines
 * plus zero-price entitlement lines; mirrorMerch sends only paid lines, with catalog pricing. Both
 * go through push, which creates the order unless the id already looks server-side, creates a
 * payment intent, confirms it only in sandbox, then syncs the subject from the server. push turns
 * any exception into null, so callers see failure only as a null result.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateOrderLineRequest
import com.vellenex.app.api.CreateOrderRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.PaymentIntentRequest
import com.vellenex.app.api.ShipToDto
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * 把本地订单落成服务端订单:下单 → 沙箱确认支付 → JourneyStore.syncFromServer 同步回本地。
 * 任一步失败都只返回 null,不抛出。
 *
 *  · pay / mirror —— 档位订单:付费行 + 随单权益一起下发。
 *  · mirrorMerch  —— 商品订单:只下发付费行,按 catalog 定价。
 */
object ServerOrderMirror {
    // 作为订单行下发到服务端的权益种类
    private val ENTITLEMENT_KINDS = setOf("service", "opc", "review", "clinical")

    /** 预览本地订单的激活结果,再交给 [mirror] 落服务端。 */
    suspend fun pay(
        api: VellenexApi,
        order: JourneyOrder,
        hasBoundDevice: Boolean,
    ): ActivationResult? {
        // The elvis return inside the argument exits pay with null when no preview exists, so
        // mirror is not called then.
        return mirror(api, JourneyStore.previewOrderActivation(order.id, hasBoundDevice) ?: return null)
    }

    /**
     * 把激活结果里的付费行与随单权益落服务端;成功后返回服务端订单对应的激活结果。
     */
    suspend fun mirror(
        api: VellenexApi,
        result: ActivationResult,
    ): ActivationResult? {
        val order = result.order
        // A blank local id is rejected because it also serves as externalOrderId and inside the
        // idempotency key.
        if (order.id.isBlank()) return null
        // 权益有效天数:按执行周期剩余时间取 1..3650 天,算不出时取 90 天
        val days = try {
            ((result.instance.endsAtMillis - System.currentTimeMillis()).coerceAtLeast(0L) / 86_400_000L).toInt().coerceIn(1, 3650)
        } catch (e: Throwable) {
            // As an example of the clamp above, an end 10.5 days ahead gives 10 because integer
            // division truncates, and an end already passed gives 0, which is raised to 1.
            90
        }

        // Excluded lines and free lines are dropped; unlike mirrorMerch, quantity is not sent.
        val paidLines = order.lines.filter { !it.excluded && it.priceFen > 0 }
        val lineReqs = paidLines.map { l ->
            CreateOrderLineRequest(
                id = l.id,
                name = l.name,
                kind = l.kind.ifBlank { "service" },
                seller = l.seller.ifBlank { "示例商户" },
                priceFen = l.priceFen,
            )
        }
        // 随单权益以 0 元订单行下发。
        val ents = result.entitlements.filter { it.kind in ENTITLEMENT_KINDS }
        // For example, an opc entitlement with total 0 goes out as unlimited, while a service
        // entitlement with total 0 goes out with total 0 and is not unlimited.
        val entReqs = ents.map { e ->
            val kind = e.kind ?: ""
            CreateOrderLineRequest(
                id = e.id,
                name = e.name,
                kind = kind,
                seller = e.provider.ifBlank { "平台服务团队" },
                priceFen = 0,
                entitlementTotal = if (e.total > 0) e.total else 0,
                entitlementUnlimited = kind == "opc" && e.total <= 0,
                validDays = days,
            )
        }
        // With nothing to charge and nothing to grant, no server order is created.
        if (lineReqs.isEmpty() && entReqs.isEmpty()) return null

        val id = push(api, order, lineReqs + entReqs) ?: return null
        // The result is looked up by the server id, so it reflects the synced state rather than
        // the input result.
        return JourneyStore.activationFor(id)
    }

    /**
     * 商品订单:把实付>0 的付费行落服务端(catalog 定价);同步后仅在服务端单已支付时返回它。
     */
    suspend fun mirrorMerch(
        api: VellenexApi,
        order: JourneyOrder,
    ): JourneyOrder? {
        // Same filter as mirror; a quantity below 1 is sent as 1.
        val paidLines = order.lines.filter { !it.excluded && it.priceFen > 0 }
        val lineReqs = paidLines.map { l ->
            CreateOrderLineRequest(
                id = l.id,
                name = l.name,
                kind = l.kind.ifBlank { "product" },
                seller = l.seller.ifBlank { "演示渠道" },
                priceFen = l.priceFen,
                quantity = l.quantity.coerceAtLeast(1),
            )
        }
        // 无付费行则不落单。
        if (lineReqs.isEmpty()) return null

        val id = push(api, order, lineReqs, "catalog") ?: return null
        // If push succeeds but the synced order is not Paid, the caller still gets null.
        return JourneyStore.order(id)?.takeIf { it.status == JourneyOrderStatus.Paid }
    }

    /**
     * 以 `ord-` 开头、不是 `ord-merch-`,且后缀含非数字字符的 id 视为已落服务端的订单 id。
     */
    internal fun isServerSideOrderId(orderId: String): Boolean =
        orderId.startsWith("ord-") && !orderId.startsWith("ord-merch-") &&
            orderId.removePrefix("ord-").any { !it.isDigit() }

    /**
     * 落服务端单 → 创建并(仅沙箱)确认 payment intent → syncFromServer。
     * [pricingMode] 仅商品线传 catalog。返回非空 = 订单已落服务端、已沙箱确认支付且同步成功;
     * 其余情况(非沙箱、同步失败、任何异常)返回 null。
     *
     * 若本地单已是服务端 id,不重复 createOrder。
     */
    private suspend fun push(
        api: VellenexApi,
        order: JourneyOrder,
        lineReqs: List<CreateOrderLineRequest>,
        pricingMode: String? = null,
    ): String? {
        return try {
        // For example, "ord-a1b2" counts as server-side, while "ord-12345" (digits only) and
        // "ord-merch-x" do not, so those go through createOrder.
        val serverOrderId = if (isServerSideOrderId(order.id)) {
            order.id // 已落服务端,跳过 createOrder
        } else {
            // The idempotency key is fixed per local order id, so repeated mirror attempts for one
            // order send the same key.
            val created = ApiClient.unwrap(
                api.createOrder(
                    CreateOrderRequest(
                        subjectId = order.subjectId,
                        packageId = order.packageId,
                        packageName = order.packageName,
                        lines = lineReqs,
                        externalOrderId = order.id,
                        pathwayId = order.pathwayId.takeIf { it.isNotBlank() },
                        diseaseId = TcmCatalog.diseaseOfPathway(order.pathwayId),
                        payerSubjectId = order.payerSubjectId.takeIf { it.isNotBlank() },
                        recipientSubjectId = order.recipientSubjectId.takeIf { it.isNotBlank() },
                        recipientName = order.recipientName.takeIf { it.isNotBlank() },
                        shipTo = order.shipTo?.let {
                            // When shipTo is null, null is sent and no DTO is built.
                            ShipToDto(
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
                        pricingMode = pricingMode,
                    ),
                    idempotencyKey = "mirror-${order.id}",
                ),
            )
            created.order.orderId
        }

        // A blank server id stops here, before any payment call.
        if (serverOrderId.isBlank()) return null
        // 只在沙箱里确认支付;非沙箱不确认。
        val intent = ApiClient.unwrap(
            api.createPaymentIntent(PaymentIntentRequest(orderId = serverOrderId, subjectId = order.subjectId)),
        )
        // Outside sandbox the intent has already been created but is left unconfirmed, and the
        // order is reported as not completed.
        if (!intent.sandbox) return null
        // The confirm response is not inspected; only an exception from this step changes the
        // outcome, through the catch below.
        ApiClient.unwrap(api.confirmPaymentIntent(intent.intentId))
        // 以服务端为准同步回本地;同步失败视为未完成。
        if (!JourneyStore.syncFromServer(order.subjectId)) return null
        serverOrderId
    } catch (e: Throwable) {
        // Errors from createOrder, intent creation, confirmation or sync all end here as null.
        null
    }
    }
}
