package com.vellenex.app.ui

// 可选项：键、显示文本与说明
internal data class SupplyOption(
    val key: String,
    val label: String,
    val desc: String,
)
