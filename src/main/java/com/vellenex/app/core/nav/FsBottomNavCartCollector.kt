package com.vellenex.app.core.nav

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

// Projects each FsState emission to its cart list and passes it on.
class FsBottomNavCartCollector<T>(
    private val delegate: FlowCollector<T>
) : FlowCollector<FsState> {
    override suspend fun emit(value: FsState) {
        val cart: List<CartItem> = value.cart
        // T must be List<CartItem>; the erased cast never checks, so a mismatch fails later, in
        // the delegate.
        @Suppress("UNCHECKED_CAST")
        val projected = cart as T
        delegate.emit(projected)
    }

}
