/*
 * Immutable product record tying a DrugCategory to an integer priceFen, a stock count and a
 * needsRx flag.
 */
package com.vellenex.app.data.mock

data class DrugProduct(
    val id: String,
    val name: String,
    val category: DrugCategory,
    val spec: String,
    val priceFen: Int,
    val seller: String,
    val stock: Int,
    val needsRx: Boolean,
    val note: String,
)
