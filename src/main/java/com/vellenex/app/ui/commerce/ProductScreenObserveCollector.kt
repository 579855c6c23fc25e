/*
 * Flow collector that casts each emitted value to FsState and forwards only its cart list
 * downstream; values of another type fail the cast.
 */
package com.vellenex.app.ui.commerce

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState

import kotlinx.coroutines.flow.FlowCollector

/** 将 FsState 映射为购物车列表并转发给下游。 */
class ProductScreenObserveCollector<T>(
    val downstream: FlowCollector<List<CartItem>>,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        downstream.emit((value as FsState).cart)
    }
}
