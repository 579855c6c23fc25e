/*
 * Wraps a call to onAddToCartClick with the product, SKU, index, flag, callback and selected-SKU
 * state captured at construction, so it can serve as a no-argument click handler.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MallSku

class ProductScreenLambda1(
    private val product: MallProduct,
    private val flag: Boolean,
    private val callback: (Any?) -> Any?,
    private val index: Int,
    private val sku: MallSku,
    private val skuId: MutableState<(String)>,
) : () -> Unit {
    override fun invoke() = onAddToCartClick(product, flag, callback, index, sku, skuId)
}
