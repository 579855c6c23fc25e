package com.vellenex.app.ui

// 可选项：键、显示文本与说明
private data class SupplyOption(
    val key: String,
    val label: String,
    val desc: String,
)
