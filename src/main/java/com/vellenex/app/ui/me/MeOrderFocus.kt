/*
 * Holds one pending order id at a time; each offer replaces any value not yet consumed.
 */
package com.vellenex.app.ui.me

/** 一次性的待定位订单 id：offer 存入，consume 取出并清空。 */
object MeOrderFocus {
    @Volatile
    private var pendingOrderId: String? = null

    fun offer(orderId: String) {
        // A blank id clears the slot instead.
        pendingOrderId = orderId.ifBlank { null }
    }

    fun consume(): String? {
        val id = pendingOrderId
        pendingOrderId = null
        return id
    }
}
