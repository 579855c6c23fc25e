package com.vellenex.app.ui.member

import android.util.Log

import com.vellenex.app.ServiceLocator
import com.vellenex.app.api.ApiClient
import com.vellenex.app.api.MemberSubscriptionDto
import com.vellenex.app.api.PaymentIntentRequest

/**
 * Renews the subscription and creates a payment intent for it. A sandbox intent is confirmed and the
 * detail reloaded; any other intent is only recorded locally as a simulated renewal. Clears [busy] when done.
 */
internal suspend fun runRenewSubscription(
    locator: ServiceLocator,
    sub: MemberSubscriptionDto,
    toast: (String) -> Unit,
    detail: androidx.compose.runtime.MutableState<MemberSubscriptionDto?>,
    busy: androidx.compose.runtime.MutableState<Boolean>
) {
    try {
        val created = ApiClient.unwrap(
            locator.api.renewMemberSubscription(
                sub.subscriptionId,
                mapOf("idempotency_key" to idem("renew"))
            )
        )
        // Uses the order and subject returned by the renewal, not those of sub.
        val intent = ApiClient.unwrap(
            locator.api.createPaymentIntent(
                PaymentIntentRequest(created.orderId, created.subjectId)
            )
        )
        if (!intent.sandbox) {
            // Not a sandbox intent: only record the simulated renewal locally, nothing is confirmed
            recordSimulatedMemberIntent("renew", created.subjectId, sub.tierName, sub.annualFeeYuan, created.subscriptionId)
            detail.value = created
            toast("已记录模拟续费意向（本机），未扣款；续约未确认")
            return
        }
        // A failure here or in the reload leaves detail unchanged and shows the failure toast.
        ApiClient.unwrap(locator.api.confirmPaymentIntent(intent.intentId))
        toast("已记录沙箱续约，未扣款；可继续查看交付安排")
        // Reloaded after confirming because created reflects the state before confirmation.
        val fresh = ApiClient.unwrap(locator.api.memberSubscription(created.subscriptionId))
        detail.value = fresh
    } catch (e: Exception) {
        Log.w("MemberScreens", "renew subscription failed: ${e.message}")
        toast("续费失败，请稍后重试")
    } finally {
        // Runs on every exit, including the early return for non-sandbox intents.
        busy.value = false
    }
}
