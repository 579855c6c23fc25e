/*
 * Packages everything the checkout pay step needs into a no-argument function object whose every
 * call runs onCheckoutPay with those captured values.
 */
package com.vellenex.app.ui.commerce

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.vellenex.app.ServiceLocator
import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.store.CartItem
import kotlinx.coroutines.CoroutineScope

class CheckoutPayAction(
    private val scope: CoroutineScope,
    private val paying: MutableState<Boolean>,
    private val cartState: State<List<CartItem>>,
    private val locator: ServiceLocator,
    private val order: JourneyOrder,
    private val toast: (String) -> Unit,
    private val onDone: () -> Unit,
    private val idState: State<String>,
    private val context: Context,
) : () -> Unit {
    /**
     * The State holders themselves are passed, not snapshots, so onCheckoutPay can read paying,
     * cart and id values as they are at each call.
     */
    override fun invoke() {
        onCheckoutPay(
            scope,
            paying,
            cartState,
            locator,
            order,
            toast,
            onDone,
            idState,
            context,
        )
    }
}
