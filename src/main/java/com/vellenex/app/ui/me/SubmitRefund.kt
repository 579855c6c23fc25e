/*
 * Sends the refund request and then updates Compose state owned by the caller. On success it
 * records the sub-order locally and logs analytics before clearing the inputs; on failure it only
 * shows the error.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.MutableState

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.RefundRequestStore

/** 提交退款申请；成功时重置退款弹窗状态，无论结果如何都结束提交中状态。 */
internal suspend fun submitRefund(
    api: VellenexApi,
    subjectId: String,
    target: RefundTarget,
    amountFen: Int?,
    refundReason: MutableState<String>,
    toast: (String) -> Unit,
    refundSheet: MutableState<RefundTarget?>,
    refundAmountYuan: MutableState<String>,
    refundSubmitting: MutableState<Boolean>,
) {
    // The server sub-order id goes into the request, while the local ids feed the journey store
    // and analytics. The reason is sent trimmed.
    val result = RefundRequestStore.submit(
        api,
        subjectId,
        target.serverSubOrderId,
        amountFen,
        refundReason.value.trim(),
    )
    result.onSuccess {
        JourneyStore.markRefundApplied(target.localSubOrderId)
        FsAnalytics.track("refund_request", mapOf("order" to target.localOrderId, "subOrder" to target.localSubOrderId))
        toast("退款申请已提交，等待审批；来源权益已暂停")
        refundSheet.value = null
        refundReason.value = ""
        refundAmountYuan.value = ""
    }.onFailure {
        toast("提交失败：${it.message ?: "请稍后重试"}")
    }
    // This runs after either result branch, so a failed result also resets the submitting flag.
    refundSubmitting.value = false
}
