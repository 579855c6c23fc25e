/*
 * Adapts a collector of cart lists so it can collect full FsState values, passing each state's
 * cart on unchanged.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

class CartScreenObserverCollector<T>(private val unsafeFlow: FlowCollector<List<CartItem>>) : FlowCollector<FsState> {
    override suspend fun emit(value: FsState) = unsafeFlow.emit(value.cart)
}
