/*
 * Sends a simulated merch order to the server through the locator's API. It then shows a toast
 * with the outcome and reloads orders and cases.
 */
package com.vellenex.app.ui.orders

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.AfterSaleCaseDto
import com.vellenex.app.api.OrderDto
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

/** 将模拟单同步到服务端，提示结果后重新加载订单 */
internal suspend fun ordersScreenPay(
    locator: ServiceLocator,
    paying: JourneyOrder,
    toast: (String) -> Unit,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    subjectId: State<String?>,
    orders: MutableState<List<OrderDto>>,
    cases: MutableState<List<AfterSaleCaseDto>>,
) {
    val ok = ServerOrderMirror.mirrorMerch(locator.api, paying)
    // Any non-null result from mirrorMerch counts as recorded, and null picks the retry message.
    toast(if (ok != null) "模拟单已记录，未扣款" else "模拟单已保留，未扣款；可稍后重试")
    ordersScreenLoad(loading, error, subjectId, orders, cases)
}
