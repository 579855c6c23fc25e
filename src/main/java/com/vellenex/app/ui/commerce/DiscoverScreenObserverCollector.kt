/*
 * Turns a collector of cart lists into an FsState collector that emits each incoming state's cart
 * list downstream.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

class DiscoverScreenObserverCollector<T>(private val unsafeFlow: FlowCollector<List<CartItem>>) :
    FlowCollector<FsState> {
    override suspend fun emit(value: FsState) = unsafeFlow.emit(value.cart)
}
