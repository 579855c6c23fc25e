/*
 * Stores everything a confirm-order pay click needs when constructed: submit and device flags,
 * toast and confirm callbacks, the optional review change and address, cart items, the checkout
 * draft, extras, and four Compose state holders. Each invoke of this no-argument function forwards
 * all of it to confirmOrderPayClick.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.data.address.Address
import com.vellenex.app.data.clinical.ChangeReviewStore
import com.vellenex.app.data.journey.ActivationResult
import com.vellenex.app.data.journey.CheckoutDraft

/** 确认下单：支付点击 -> confirmOrderPayClick。 */
private class ConfirmOrderPayClickLambda(
    private val isSubmitting: Boolean,
    private val onToast: (String) -> Unit,
    private val onConfirm: () -> Unit,
    private val hasDevice: Boolean,
    private val change: ChangeReviewStore.Change?,
    private val address: Address?,
    private val items: List<CartItem>,
    private val draft: CheckoutDraft,
    private val extras: List<PeripheralItem>,
    private val showError: MutableState<Boolean>,
    private val paymentSubmitting: MutableState<Boolean>,
    private val phase: State<Phase>,
    private val result: MutableState<ActivationResult?>,
    private val busy: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        // The state holders are passed as the same objects this class holds, so writes made
        // through them reach every other reader of those holders. phase is handed over only as
        // read-only State.
        confirmOrderPayClick(isSubmitting, onToast, onConfirm, hasDevice, change, address, items, draft, extras, showError, paymentSubmitting, phase, result, busy)
    }
}
