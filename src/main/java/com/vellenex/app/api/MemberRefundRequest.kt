package com.vellenex.app.api

/**
 * 会员退款申请；reason 可为空串，回显为订阅的 refund_reason。
 */
data class MemberRefundRequest(
    val reason: String,
)
