package com.vellenex.app.data.model

/** 单个 SKU 内的具体商品 */
data class SkuItem(
    val productId: String = "",
    val name: String = "",
    val qty: Int = 1,
    val priceFen: Int = 0,
)
