/*
 * Pays a pending order through ServerOrderMirror.pay and then updates shared Compose state. The
 * submitting flag is cleared once pay returns, whether or not it gives a result. Only a non-null
 * activation is stored, and only then is the draft's package selection cleared and the phase set
 * to Success.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.MutableState

import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.journey.ActivationResult
import com.vellenex.app.data.journey.CheckoutDraft
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.journey.PackageSelection
import com.vellenex.app.data.journey.ServerOrderMirror

/** 支付待确认订单；无结果时订单保留，等待稍后刷新。 */
internal suspend fun payConfirmedOrder(
    locator: ServiceLocator,
    pendingOrder: JourneyOrder,
    hasDevice: Boolean,
    toast: (String) -> Unit,
    draft: CheckoutDraft,
    paymentSubmitting: MutableState<Boolean>,
    resultState: MutableState<ActivationResult?>,
    phase: MutableState<Phase>,
) {
    val api = locator.api
    val paidActivation = ServerOrderMirror.pay(api, pendingOrder, hasDevice)
    paymentSubmitting.value = false
    // On null, the early return leaves the result, the draft and the phase unchanged.
    if (paidActivation == null) {
        toast("订单状态确认中，订单已保留；请稍后在订单中心刷新，勿重复提交")
        return
    }
    resultState.value = paidActivation
    PackageSelection.clearDraft(draft.packageId)
    phase.value = Phase.Success
    toast("沙箱支付已完成（未真实扣款）：方案与今日任务已同步")
}
