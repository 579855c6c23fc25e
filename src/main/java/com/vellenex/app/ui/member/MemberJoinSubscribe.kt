/*
 * Signs up for a member tier in two server steps: it creates the subscription, then creates a
 * payment intent for the returned order. A sandbox intent is confirmed on the server, while a
 * non-sandbox one is only recorded locally as a simulated intent. Both branches show a toast and
 * then open the contract for the new subscription. Any exception is logged and shown as a failure
 * toast, and paying is always reset at the end.
 */
package com.vellenex.app.ui.member

import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.CreateMemberSubscriptionRequest
import com.vellenex.app.api.MemberTierDto
import com.vellenex.app.api.PaymentIntentRequest

internal suspend fun memberJoinSubscribe(
    locator: ServiceLocator,
    tier: MemberTierDto,
    toast: (String) -> Unit,
    onOpenContract: (String) -> Unit,
    subjectId: State<String>,
    intentSandbox: MutableState<Boolean>,
    paying: MutableState<Boolean>,
) {
    try {
        // 不传 paymentId
        val created = ApiClient.unwrap(
            locator.api.createMemberSubscription(
                CreateMemberSubscriptionRequest(
                    subjectId = subjectId.value,
                    tierId = tier.tierId,
                    contractAccepted = true,
                    idempotencyKey = idem("member-sub")
                )
            )
        )
        // The order id from the subscription response feeds this request, so subscription creation
        // must succeed first.
        val intent = ApiClient.unwrap(
            locator.api.createPaymentIntent(
                PaymentIntentRequest(
                    orderId = created.orderId,
                    subjectId = subjectId.value
                )
            )
        )
        // This is set before the branch, so intentSandbox reflects the mode even if the confirm
        // call below throws.
        intentSandbox.value = intent.sandbox
        if (intent.sandbox) {
            // The result is discarded; a thrown error jumps to the catch, which skips the toast
            // and onOpenContract.
            ApiClient.unwrap(locator.api.confirmPaymentIntent(intent.intentId))
            toast("已记录沙箱签约，未扣款；可在会员中心查看交付安排")
            onOpenContract(created.subscriptionId)
        } else {
            // 非沙箱：仅本机记录模拟签约意向，不扣款，合同不确认。
            recordSimulatedMemberIntent(
                mode = "new",
                subjectId = subjectId.value,
                tierName = tier.name,
                annualFeeYuan = tier.annualFeeYuan,
                subscriptionId = created.subscriptionId
            )
            toast("已记录模拟签约意向（本机），未扣款；合同未确认")
            onOpenContract(created.subscriptionId)
        }
    } catch (e: Exception) {
        Log.w("MemberScreens", "create subscription failed: ${e.message}")
        toast("签订失败，请稍后重试")
    } finally {
        // Clearing paying here resets it on success and on failure alike.
        paying.value = false
    }
}
