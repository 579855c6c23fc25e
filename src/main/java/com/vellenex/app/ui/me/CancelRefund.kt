/*
 * Withdraws a pending refund request through RefundRequestStore.cancel. Only when that call
 * succeeds does it mark the order's refund as withdrawn locally. Either outcome ends in a single
 * toast.
 */
package com.vellenex.app.ui.me

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.api.RefundRequestDto
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.RefundRequestStore
import com.vellenex.app.data.model.SubOrder

/**
 * 撤回受理中的退款申请，成功后在本地标记已撤回。
 */
suspend fun cancelRefund(
    api: VellenexApi,
    pendingReq: RefundRequestDto,
    order: SubOrder,
    toast: (String) -> Unit,
) {
    RefundRequestStore.cancel(api, pendingReq.requestId)
        .onSuccess {
            // This runs inside onSuccess, so a failed server cancel leaves the local journey state
            // unchanged.
            JourneyStore.markRefundWithdrawn(order.id)
            toast("已撤回退款申请，来源权益与服务恢复")
        }
        .onFailure { e -> toast("撤回失败：${e.message ?: "请稍后重试"}") }
}
