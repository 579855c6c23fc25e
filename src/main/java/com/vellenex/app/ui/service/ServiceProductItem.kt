/*
 * Plain data holder for a service product entry; bookingCat defaults to "bk-opc" when omitted.
 */
package com.vellenex.app.ui.service

data class ServiceProductItem(
    val name: String,
    val wufa: String,
    val priceNote: String,
    val seller: String,
    val startCondition: String,
    val note: String,
    val bookingCat: String = "bk-opc",
)
