/*
 * Lets a cart-list collector receive FsState emissions by forwarding only the cart field of each
 * state downstream.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

class CheckoutScreenObserverCollector<T>(private val unsafeFlow: FlowCollector<List<CartItem>>) :
    FlowCollector<FsState> {
    override suspend fun emit(value: FsState) = unsafeFlow.emit(value.cart)
}
