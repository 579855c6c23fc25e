package com.vellenex.app.data.model

/** shipTo 嵌套结构 */
data class ShipTo(
    val addressId: String = "",
    val label: String = "",
    val receiver: String = "",
    val phone: String = "",
    val region: String = "",
    val detail: String = "",
    val proxyName: String = "",
    val proxyPhone: String = "",
    val proxyRelation: String = "",
)
