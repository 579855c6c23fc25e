/*
 * Renders one SKU chip in a lazy list. An SKU whose stockStatus is "out_of_stock" gets a suffixed
 * label, and clicks on it are ignored. Any other SKU stores its id in skuId when clicked. The chip
 * uses the Jade tone when its id equals the current selection, and the Neutral tone otherwise.
 */
package com.vellenex.app.ui.commerce

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MallSku

class ProductScreenSkuItem(
    private val items: List<MallSku>,
    private val skuId: MutableState<(String)>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val sku = items[index]
        val outOfStock = sku.stockStatus == "out_of_stock"
        val label = if (outOfStock) "${sku.spec}（缺货）" else sku.spec
        FsChip(
            label = label,
            tone = if (sku.id == skuId.value) FsTone.Jade else FsTone.Neutral,
            onClick = { if (!outOfStock) skuId.value = sku.id },
            true
        )
    }
}
