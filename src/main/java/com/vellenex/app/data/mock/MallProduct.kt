/*
 * Immutable product record priced in integer fen; demo defaults to false and skus to an empty
 * list.
 */
package com.vellenex.app.data.mock

data class MallProduct(
    val id: String,
    val name: String,
    val priceFen: Int,
    val seller: String,
    val tag: String,
    val note: String,
    val demo: Boolean = false,
    val skus: List<MallSku> = emptyList(),
)
