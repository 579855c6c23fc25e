package com.vellenex.app.data.journey

/** 套餐中的一个组成项；priceFen 以分计价。 */
data class AcceptedComponent(
    val name: String = "",
    val kind: String = "",
    val seller: String = "",
    val priceFen: Int = 0,
    val required: Boolean = false,
    val skuName: String = "",
    val excluded: Boolean = false,
)
