/*
 * Click handler for a SKU chip: it writes the SKU's id into the selection state unless the SKU was
 * sold out.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.runtime.MutableState

import com.vellenex.app.data.mock.MallSku

/** 点击规格：未缺货时选中该 SKU。 */
internal class SkuTapAction(
    val soldOutSku: Boolean,
    val sku: MallSku,
    val skuIdState: MutableState<String>,
) : Function0<Unit> {

    override fun invoke() {
        if (!soldOutSku) {
            setSkuId(skuIdState, sku.id)
        }
    }
}
