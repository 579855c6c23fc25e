package com.vellenex.app.ui.me

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.RefundRequestDto
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.RefundRequestStore
import com.vellenex.app.data.model.SubOrder

/**
 * Withdraws a pending refund request. On success the order's refund is marked
 * as withdrawn locally; either way the user is told the outcome.
 */
internal suspend fun cancelPendingRefund(
    api: VellenexApi,
    pendingReq: RefundRequestDto,
    order: SubOrder,
    toast: (String) -> Unit,
) {
    // The local refund is marked withdrawn only after the server accepts the cancel. A failure
    // changes nothing locally and shows a fallback text when the error has no message.
    RefundRequestStore.cancel(api, pendingReq.requestId).onSuccess {
        JourneyStore.markRefundWithdrawn(order.id)
        toast("已撤回退款申请，来源权益与服务恢复")
    }.onFailure { e ->
        toast("撤回失败：${e.message ?: "请稍后重试"}")
    }
}
