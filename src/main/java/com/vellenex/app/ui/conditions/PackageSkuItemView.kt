/*
 * Row type for ConditionBundleLine.items, holding one spec's name, quantity and price.
 */
package com.vellenex.app.ui.conditions

data class PackageSkuItemView(
    val name: String,
    val qty: Int,
    val priceFen: Int,
)
