/*
 * Holds every argument onCheckoutClick takes, in the order it takes them, and calls it when
 * invoked, so checkout can be bound as a no-argument click handler. The skuId and flagState
 * holders are passed by reference, so writes made through them reach every other reader of those
 * states.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MallSku

class ProductScreenLambda2(
    private val flag: Boolean,
    private val callback: (Any?) -> Any?,
    private val onAction: () -> Unit,
    private val sku: MallSku,
    private val product: MallProduct,
    private val index: Int,
    private val state: State<*>,
    private val skuId: MutableState<(String)>,
    private val flagState: MutableState<(Boolean)>,
) : () -> Unit {
    override fun invoke() = onCheckoutClick(
        flag,
        callback,
        onAction,
        sku,
        product,
        index,
        state,
        skuId,
        flagState
    )
}
