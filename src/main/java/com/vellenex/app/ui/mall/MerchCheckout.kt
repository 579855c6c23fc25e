/*
 * Pays a merch order by mirroring it to the server, where a null result from
 * ServerOrderMirror.mirrorMerch means unpaid and ends the call with false. Once payment is
 * confirmed, the cart lines belonging to the order are matched, the AI-recommended ones report a
 * purchase event, and all matched lines are removed from the cart.
 */
package com.vellenex.app.ui.mall

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore

/**
 * 商品收银：本地商品订单经 ServerOrderMirror 落服务端并确认支付；
 * 支付确认后，AI 推荐加购的条目回传 purchase 反馈，已付的条目移出购物袋。
 */
class MerchCheckout(private val api: VellenexApi) {
  /** true = 服务端已确认支付；未确认（含非沙箱支付）返回 false，订单保持未付。 */
  suspend fun pay(subjectId: String, order: JourneyOrder, lines: List<CartItem>): Boolean {
    ServerOrderMirror.mirrorMerch(api, order) ?: return false
    val paidIds = order.lines.map { it.id }.toSet()
    // A cart line matches by its skuId, or by productId when skuId is blank, against the ids of
    // the order's lines.
    val paidItems = lines.filter { (it.skuId.takeIf { s -> s.isNotBlank() } ?: it.productId) in paidIds }
    paidItems.filter { it.aiRecId.isNotBlank() }.forEach { item ->
      // Feedback is best-effort: a failed call skips only that item.
      runCatching {
        api.aiCommerceFeedback(
          AiFeedbackRequest(
            recId = item.aiRecId,
            subjectId = steadyBackendSubject(subjectId),
            eventType = "purchase",
            spuId = item.productId,
            scene = item.aiScene.takeIf { it.isNotBlank() },
          ),
        )
      }
    }
    // Removal runs after the feedback calls and only for matched lines, so cart items outside this
    // order stay in the bag.
    paidItems.forEach { FsStore.removeFromCart(it.key) }
    return true
  }
}

/** 商城收银入口，随 ServiceLocator 的 api 走。 */
val ServiceLocator.merchCheckout: MerchCheckout get() = MerchCheckout(api)
