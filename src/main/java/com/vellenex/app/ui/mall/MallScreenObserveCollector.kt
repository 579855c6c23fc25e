package com.vellenex.app.ui.mall

import com.vellenex.app.data.store.CartItem
import com.vellenex.app.data.store.FsState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Map the full [FsState] stream to only its cart list.
 */
private class MallScreenMapCollector(
  private val downstream: FlowCollector<List<CartItem>>,
) : FlowCollector<FsState> {
  /**
   * Forwards the cart of every emitted state, including repeats of an equal cart.
   */
  override suspend fun emit(value: FsState) {
    downstream.emit(value.cart)
  }
}
