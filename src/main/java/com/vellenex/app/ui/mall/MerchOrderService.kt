/*
 * Resumes payment of a pending merch order: the order is looked up in JourneyStore and then
 * mirrored, and a failure at either step throws IllegalStateException. The server summary is
 * fetched only after payment, and any error there yields a null summary instead of failing the
 * already-paid call.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.OrderDto
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.ServerOrderMirror

/**
 * 待支付商品单的继续支付：本地单经 ServerOrderMirror 落服务端并确认支付，
 * 再取回服务端订单摘要；未确认支付时抛出，订单保持未付。
 */
object MerchOrderService {
  /** 支付结果：serverOrder 为服务端订单摘要，取不到时为 null。 */
  data class PayResult(val serverOrder: OrderDto?)

  suspend fun pay(locator: ServiceLocator, orderId: String): PayResult {
    val order = JourneyStore.order(orderId) ?: throw IllegalStateException("订单不存在")
    val paid = ServerOrderMirror.mirrorMerch(locator.api, order) ?: throw IllegalStateException("支付未完成，订单未付")
    /**
     * Matches by server order id or by the local id stored as externalOrderId, taking the first
     * match.
     */
    val summary = runCatching {
      ApiClient.unwrap(locator.api.serverOrders(order.subjectId)).items
        .firstOrNull { it.orderId == paid.id || it.externalOrderId == order.id }
    }.getOrNull()
    return PayResult(summary)
  }

  /** 支付后按服务端刷新当前顾客的订单与方案状态。 */
  fun refreshActiveOrderState() {
    JourneyStore.requestServerSync()
  }
}
