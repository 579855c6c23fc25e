/*
 * Pushes a paid JourneyOrder to the server, tells the user the outcome through the toast callback,
 * then refreshes the orders screen's state. The three steps run in order within one suspend call,
 * so the reload sees the server after the mirror attempt.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

/**
 * Mirrors the paid [JourneyOrder] to the server, toasts the result,
 * then reloads the orders.
 */
class OrdersMirrorTask(
    private val locator: ServiceLocator,
    private val paying: JourneyOrder,
    private val toast: (String) -> Unit,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val subjectId: State<String?>,
    private val orders: MutableState<List<OrderDto>>,
    private val cases: MutableState<List<AfterSaleCaseDto>>,
) {
    suspend fun run() {
        // A null result means the order was not mirrored; it only chooses the toast text and does
        // not stop the reload.
        val mirrored = ServerOrderMirror.mirrorMerch(locator.api, paying)
        toast(
            if (mirrored != null) "支付完成，订单已生成"
            else "订单确认中，订单已保留；可稍后重试",
        )
        // The reload runs on both outcomes, so the orders and cases lists are refreshed even after
        // a failed mirror.
        ordersScreenLoad(loading, error, subjectId, orders, cases)
    }
}
