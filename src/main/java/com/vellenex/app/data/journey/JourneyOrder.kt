package com.vellenex.app.data.journey

import com.vellenex.app.data.model.ShipTo

/**
 * 订单。
 */
data class JourneyOrder(
    val id: String = "",
    val subjectId: String = "",
    val packageId: String = "",
    val packageName: String = "",
    val pathwayId: String = "",
    val pathwayName: String = "",
    val tierName: String = "",
    val totalFen: Int = 0,
    val status: JourneyOrderStatus = JourneyOrderStatus.AwaitingPayment,
    /** 原始状态串。 */
    val statusRaw: String = "",
    /** 原始支付状态串。 */
    val paymentStatusRaw: String = "",
    /** 最近一次更新时间；默认 0。 */
    val updatedAtMillis: Long = 0L,
    /** 取消时间；默认 0。 */
    val cancelledAtMillis: Long = 0L,
    val createdAtMillis: Long = 0L,
    val paidAtMillis: Long = 0L,
    val acceptanceId: String = "",
    val instanceVersion: String = "v1",
    val instanceId: String? = null,
    /** 支付渠道展示名；默认为“待服务端确认”文案。 */
    val paymentChannel: String = "待服务端确认（支付渠道待接入）",
    val lines: List<CheckoutLine> = emptyList(),
    val payerSubjectId: String = "",
    val recipientSubjectId: String = "",
    val recipientName: String = "",
    val shipTo: ShipTo? = null,
)
