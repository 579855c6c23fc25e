/*
 * Renders ProductActionBar as a composable function of a Composer and a changed mask. It forwards
 * the gate verdict, two flags, the callback, index, selected-SKU state, SKU, product, state,
 * action and Boolean state captured at construction, in constructor order. The composer and
 * changed value received on each invocation are appended last.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MallSku
import com.vellenex.app.domain.care.MallGate

class ProductScreenLambda20(
    private val verdict: MallGate.Verdict,
    private val flag: Boolean,
    private val flag2: Boolean,
    private val callback: (Any?) -> Any?,
    private val index: Int,
    private val skuId: MutableState<(String)>,
    private val sku: MallSku,
    private val product: MallProduct,
    private val state: State<*>,
    private val onAction: () -> Unit,
    private val flagState: MutableState<(Boolean)>,
) : (
    Composer,
    Int
) -> Unit {
    override fun invoke(composer: Composer, changed: Int) =
        ProductActionBar(
            verdict,
            flag,
            flag2,
            callback,
            index,
            skuId,
            sku,
            product,
            state,
            onAction,
            flagState,
            composer,
            changed
        )
}
