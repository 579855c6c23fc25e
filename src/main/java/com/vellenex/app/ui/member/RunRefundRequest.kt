/*
 * Submits a refund request for a member subscription with the trimmed reason, stores the returned
 * subscription in the detail state and toasts the outcome, resetting the busy flag afterwards.
 */
package com.vellenex.app.ui.member

import android.util.Log

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.MemberRefundRequest
import com.vellenex.app.api.MemberSubscriptionDto

internal suspend fun runRefundRequest(
    locator: ServiceLocator,
    sub: MemberSubscriptionDto,
    toast: (String) -> Unit,
    reason: androidx.compose.runtime.MutableState<String>,
    detail: androidx.compose.runtime.MutableState<MemberSubscriptionDto?>,
    busy: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        // Any exception from the API call or from unwrap goes to the catch below, leaving detail
        // unchanged.
        val updated = ApiClient.unwrap(
            locator.api.refundMemberSubscription(
                sub.subscriptionId,
                MemberRefundRequest(reason.value.trim())
            )
        )
        detail.value = updated
        toast("退款申请已提交，待后台审核")
    } catch (e: Exception) {
        Log.w("MemberScreens", "refund request failed: ${e.message}")
        toast("申请未成功，请稍后重试")
    } finally {
        // Runs after success and failure alike, so busy is always cleared.
        busy.value = false
    }
}
