/*
 * Confirms a journey order on the server and reports the outcome by toast. Orders with packageId
 * merch-mall are mirrored as merchandise; all others go through pay with the device flag.
 */
package com.vellenex.app.ui.me

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

suspend fun confirmOrder(
    order: JourneyOrder,
    api: VellenexApi,
    hasDevice: Boolean,
    toast: (String) -> Unit,
) {
    val merchantOnly = order.packageId == "merch-mall"
    val mirrored = if (merchantOnly) {
        ServerOrderMirror.mirrorMerch(api, order)
    } else {
        ServerOrderMirror.pay(api, order, hasDevice)
    }
    when {
        // A null result leaves the outcome unknown, so the order is kept and the user is told not
        // to resubmit.
        mirrored == null -> toast("订单状态确认中，订单已保留；请稍后刷新，勿重复提交")
        merchantOnly -> toast("订单已确认（支付渠道暂未开通）")
        else -> toast("订单已确认：方案与今日任务已同步")
    }
}
