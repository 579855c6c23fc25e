/*
 * Composition callback for the product screen: it holds nine captured values and, when invoked
 * with a Composer and the changed flags, passes them in constructor order to productScreenContent
 * and returns its result.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.vellenex.app.data.mock.MallProduct
import com.vellenex.app.data.mock.MallSku

/** 商品页内容的组合回调：保存捕获的状态，组合时交给 productScreenContent。 */
class ProductScreenContentLambda(
    val flag: Boolean,
    val number: Int,
    val mutableState: MutableState<*>,
    val sku: MallSku,
    val callback: Function1<*, *>,
    val product: MallProduct,
    val state: State<*>,
    val action: Function0<*>,
    val otherMutableState: MutableState<*>,
) : Function2<Composer, Int, Any?> {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // The composer and changed flags go last, after the nine captured values.
        return productScreenContent(
            flag, number, mutableState, sku, callback, product, state, action, otherMutableState,
            composer, changed,
        )
    }
}
