package com.vellenex.app.ui.mall

/** 跨境商品：[direct] 为直邮，否则为保税发货；[priceFen] 为商品价（分）。 */
data class CrossBorderProduct(
    val id: String, val name: String, val spec: String, val origin: String,
    val direct: Boolean, val priceFen: Int,
    val category: String? = null,
    /** 附加费率（基点，910 = 9.1%） */
    val rateBp: Int = 910,
) {
    /** 直邮 7-12 天，保税 2-3 天 */
    val eta: String get() = if (direct) "7-12 天" else "2-3 天"
    /** 含附加费后的总价（分） */
    val totalFen: Int get() = (priceFen.toLong() * (10000 + rateBp) / 10000).toInt()
}
