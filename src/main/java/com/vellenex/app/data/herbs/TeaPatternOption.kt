package com.vellenex.app.data.herbs

/** 一个可选证型 */
data class TeaPatternOption(
    val id: String,
    val label: String,
    val hint: String,
    val group: String,
)
