/*
 * One bundle line of a ConditionPackageCard, priced in fen, with a flag for service lines.
 */
package com.vellenex.app.ui.conditions

data class ConditionBundleLine(
    val component: String,
    val skuName: String,
    val priceFen: Int,
    /** 规格单价表：名称 / 数量 / 单价(分)。 */
    val items: List<PackageSkuItemView>,
    val isService: Boolean,
)
