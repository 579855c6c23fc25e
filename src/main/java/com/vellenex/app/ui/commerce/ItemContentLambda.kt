/*
 * Renders one SKU chip in a lazy list: it reads the item at the given index as a MallSku, adds a
 * sold-out note to the label, highlights the chip whose id matches getSkuId(skuIdState), and uses
 * a remembered SkuTapAction as the click handler.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MallSku

/** 规格列表项：显示规格标签，缺货时加注，选中项高亮。 */
class ItemContentLambda(
    val items: List<*>,
    val skuIdState: MutableState<String>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mallSku = items[index] as MallSku
        val soldOut = mallSku.stockStatus == "out_of_stock"
        val spec = mallSku.spec
        val label = if (soldOut) spec + "（缺货）" else spec
        val tone = if (mallSku.id == getSkuId(skuIdState)) FsTone.Jade else FsTone.Neutral
        // The handler is keyed on all three values so a change in stock or SKU rebuilds it.
        val onClick = remember(soldOut, skuIdState, mallSku) {
            SkuTapAction(soldOut, mallSku, skuIdState)
        }
        FsChip(label, tone, onClick, true)
    }
}
