package com.vellenex.app.ui.me

import com.vellenex.app.core.ui.FsTone

/** 订单等待行："单 · 卡在哪"，附负责人、期限、下一步和色调。 */
data class FulfillWait(
    val orderId: String,
    val title: String,
    val reason: String,
    val owner: String,
    val due: String,
    val next: String,
    val tone: FsTone,
)
