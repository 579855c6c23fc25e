package com.vellenex.app.ui.mall

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.AiFeedbackRequest
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror
import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsStore

/**
 * Backend purchase feedback for AI-recommended cart items.
 * Only runs once the order has been mirrored to the backend; a failed feedback
 * call is ignored and does not stop the remaining items. Non-AI items are skipped.
 */
private suspend fun mallScreenPurchaseFeedback(
  locator: ServiceLocator,
  cashier: JourneyOrder,
  toast: (String) -> Unit,
  purchased: List<CartItem>,
  currentId: State<String>,
  cashierFromCart: MutableState<Boolean>,
  paidOrder: MutableState<JourneyOrder?>,
) {
  // Mirror the merchandise order to the backend; null means it is not confirmed yet.
  val order = ServerOrderMirror.mirrorMerch(locator.api, cashier)
  if (order == null) {
    toast("订单确认中，订单已保留；请稍后在订单中心刷新")
    // Returns before the cart is cleared or paidOrder is set, so both stay as they were.
    return
  }
  purchased.filter { it.aiRecId.isNotBlank() }.forEach { item ->
    runCatching {
      // The subject is resolved per item inside runCatching, so a throw here skips only that
      // item's feedback.
      val subject = steadyBackendSubject(currentId.value)
      // A blank aiScene is sent as a null recommendationScene.
      locator.api.aiCommerceFeedback(
        AiFeedbackRequest(
          recId = item.aiRecId,
          subjectId = subject,
          eventType = "purchase",
          spuId = item.productId,
          scene = item.aiScene.takeIf { it.isNotBlank() },
        ),
      )
    }
  }
  // The cart is emptied only when the cashier was opened from the cart. This happens after all
  // feedback calls have been attempted.
  if (cashierFromCart.value) FsStore.clearCart()
  // Reset so a later cashier session does not inherit the from-cart flag.
  cashierFromCart.value = false
  paidOrder.value = order
}
