/*
 * Submits one refund request from inside a coroutine and then updates the refund sheet state. The
 * trimmed reason and optional amount in fen go out for the target's server sub-order id. On
 * success the local sub-order is marked, an analytics event is logged, a toast is shown and the
 * sheet and its inputs are cleared. On failure only an error toast is shown. Both paths then set
 * refundSubmitting back to false.
 */
package com.vellenex.app.ui.me

import androidx.compose.runtime.MutableState

import com.vellenex.app.api.VellenexApi
import com.vellenex.app.core.analytics.FsAnalytics
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.RefundRequestStore

import kotlin.collections.mapOf

import kotlinx.coroutines.CoroutineScope

internal class MeOrderSectionRefundSubmitLambda(
    private val api: VellenexApi,
    private val subjectId: String,
    private val target: RefundTarget,
    private val amountFen: Int?,
    private val refundReason: MutableState<String>,
    private val toast: (String) -> Unit,
    private val refundSheet: MutableState<RefundTarget?>,
    private val refundAmountYuan: MutableState<String>,
    private val refundSubmitting: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // amountFen is passed on as given, null included. Only the reason is trimmed, so stray
        // whitespace is not sent.
        val result = RefundRequestStore.submit(
            api,
            subjectId,
            target.serverSubOrderId,
            amountFen,
            refundReason.value.trim(),
        )
        // submit returns a Result, so exactly one branch runs. The failure branch leaves the
        // sheet, reason and amount as they were, so the user can retry with the same input.
        result.onSuccess {
            // 退款已提交：标记该子单已申请退款
            JourneyStore.markRefundApplied(target.localSubOrderId)
            // Local ids go to the journey store and analytics, while the server id was used only
            // for the request.
            FsAnalytics.track("refund_request", mapOf("order" to target.localOrderId, "subOrder" to target.localSubOrderId))
            toast("退款申请已提交，等待审批；来源权益已暂停")
            // Clearing the target and both inputs resets the form for the next refund.
            refundSheet.value = null
            refundReason.value = ""
            refundAmountYuan.value = ""
        }.onFailure { e ->
            toast("提交失败：${e.message ?: "请稍后重试"}")
        }
        // This sits after both branches, so the submitting flag is released whether the request
        // succeeded or failed.
        refundSubmitting.value = false
    }
}
