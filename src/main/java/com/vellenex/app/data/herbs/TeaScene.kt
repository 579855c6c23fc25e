package com.vellenex.app.data.herbs

/** 一个花茶场景 */
data class TeaScene(
    val label: String,
    val slang: String,
    val pattern: String? = null,
    val symptoms: List<String> = emptyList(),
    val constitution: String? = null,
    val crowd: String? = null,
    val season: String? = null,
)
