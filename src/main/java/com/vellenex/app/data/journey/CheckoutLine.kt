/*
 * Describes one checkout line: its price and quantity, its SKU choice and its required, selected
 * and excluded flags, which CheckoutDraft reads to decide whether the line counts.
 */
package com.vellenex.app.data.journey

import com.vellenex.app.data.model.ItemStatus
import com.vellenex.app.data.model.SkuItem
import com.vellenex.app.data.model.SkuOption

/**
 * Quantity defaults to 1, so the price counts once.
 */
data class CheckoutLine(
    val id: String = "",
    val name: String = "",
    val kind: String = "",
    val seller: String = "",
    val priceFen: Int = 0,
    val quantity: Int = 1,
    val required: Boolean = false,
    val status: ItemStatus = ItemStatus.Ready,
    val waitReason: String? = null,
    val fitReason: String = "",
    val skus: List<SkuOption> = emptyList(),
    val selectedSkuId: String = "",
    val selectedSkuName: String = "",
    val items: List<SkuItem> = emptyList(),
    val excluded: Boolean = false,
    val selected: Boolean = false,
)
