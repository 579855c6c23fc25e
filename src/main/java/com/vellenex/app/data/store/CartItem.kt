/*
 * Holds one cart line's product, price in fen, quantity, optional SKU and recommendation tags, and
 * derives its key.
 */
package com.vellenex.app.data.store

/** 购物车条目。 */
data class CartItem(
    val productId: String = "",
    val name: String = "",
    val priceFen: Int = 0,
    val seller: String = "",
    val qty: Int = 1,
    val skuId: String = "",
    val skuName: String = "",
    val aiRecId: String = "",
    val aiScene: String = "",
) {
    /**
     * A blank skuId gives productId alone; productId p1 with skuId s2 gives p1::s2, so each SKU
     * gets a distinct key.
     */
    val key: String get() = if (skuId.isBlank()) productId else "$productId::$skuId"
}
