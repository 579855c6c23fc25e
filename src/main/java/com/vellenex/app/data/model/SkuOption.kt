package com.vellenex.app.data.model

/** 一个方案（SKU） */
data class SkuOption(
    val id: String = "",
    val name: String = "",
    val specNote: String? = null,
    val priceFen: Int = 0,
    val recommended: Boolean? = null,
    val items: List<SkuItem> = emptyList(),
)
