/*
 * Immutable SKU record where every field has a default, so MallSku() gives empty strings, price 0
 * and stockStatus "in_stock".
 */
package com.vellenex.app.data.mock

data class MallSku(
    val id: String = "",
    val name: String = "",
    val spec: String = "",
    val priceFen: Int = 0,
    val isDefault: Boolean = false,
    val stockStatus: String = "in_stock",
)
