/*
 * Builds a suspend block that mirrors the cashier order through locator.api. It toasts one of two
 * messages depending on whether mirrorMerch returned non-null, then calls onOpenOrders in both
 * cases.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

import kotlinx.coroutines.CoroutineScope

internal fun mirrorOrder(
    locator: ServiceLocator,
    cashier: JourneyOrder,
    toast: (String) -> Unit,
    onOpenOrders: () -> Unit
): suspend CoroutineScope.() -> Unit = {
    val confirmed = ServerOrderMirror.mirrorMerch(locator.api, cashier)
    toast(if (confirmed != null) "模拟单已记录，未扣款" else "模拟单已保留，未扣款；可稍后在订单中心查看")
    onOpenOrders()
}
