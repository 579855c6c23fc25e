package com.vellenex.app.ui.me

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

/**
 * Confirms an order on the server and tells the user the outcome:
 *  - merchandise orders are mirrored, other orders go through the pay call;
 *  - no result from the server: the order is kept and still being confirmed;
 *  - merchandise: confirmed, payment channel not available yet;
 *  - otherwise: confirmed, plan and today's tasks synced.
 */
internal suspend fun confirmOrderAndNotify(
    api: VellenexApi,
    order: JourneyOrder,
    hasDevice: Boolean,
    toast: (String) -> Unit,
) {
    // Only the exact package id "merch-mall" is mirrored; every other id goes through pay.
    val isMerch = order.packageId == "merch-mall"
    val result = if (isMerch) {
        ServerOrderMirror.mirrorMerch(api, order)
    } else {
        ServerOrderMirror.pay(api, order, hasDevice)
    }
    when {
        // Checked first, so a null result reports the order as pending even for merchandise.
        result == null -> {
            toast("订单状态确认中，订单已保留；请稍后刷新，勿重复提交")
        }
        isMerch -> {
            toast("订单已确认（支付渠道暂未开通）")
        }
        else -> {
            toast("订单已确认：方案与今日任务已同步")
        }
    }
}
