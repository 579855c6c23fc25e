/*
 * After payment, it asks the server for a mirror of the merch order, shows a success or
 * still-confirming toast depending on whether one came back, then opens the order center either
 * way.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.ServerOrderMirror

/**
 * 支付后通过 ServerOrderMirror.mirrorMerch 从服务端获取订单镜像，
 * 按结果提示，然后打开订单中心。
 */
object ProductScreenPurchase {
    /** 得到服务端订单镜像则提示订单已生成；否则提示确认中，订单已保留。 */
    suspend fun mirrorAndNotify(
        locator: ServiceLocator,
        cashier: JourneyOrder,
        toast: (String) -> Unit,
        onOpenOrders: () -> Unit,
    ) {
        val mirror = ServerOrderMirror.mirrorMerch(locator.api, cashier)
        // A null mirror counts as unconfirmed.
        val confirmedByServer = mirror != null
        toast(
            if (confirmedByServer) "支付完成，订单已生成"
            else "订单确认中，订单已保留；可稍后在订单中心继续支付",
        )
        onOpenOrders()
    }
}
