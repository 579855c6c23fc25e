package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState

import kotlinx.coroutines.flow.FlowCollector

// Forwards only the cart list of each emitted state downstream.
class CartCollector(private val downstream: FlowCollector<List<CartItem>>) :
    FlowCollector<FsState> {
    override suspend fun emit(value: FsState) {
        // Emits the cart for every state, repeating it even when unchanged.
        downstream.emit(value.cart)
    }
}
