package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

// Forwards only the cart of each emitted state.
private class CartFlowCollector(
    private val collector: FlowCollector<List<CartItem>>,
) : FlowCollector<FsState> {
    /**
     * Emits the cart for every state, even when the cart itself is unchanged.
     */
    override suspend fun emit(value: FsState) = collector.emit(value.cart)
}
