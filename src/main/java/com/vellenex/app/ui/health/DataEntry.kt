package com.vellenex.app.ui.health

/**
 * 一条选择数据项。
 */
data class DataEntry(
    val label: String,
    val desc: String,
    val route: String,
    val unit: String = "",
    val sampleCodes: List<String> = emptyList(),
    val metricCaps: List<String> = emptyList(),
    val featureCaps: List<String> = emptyList(),
    val alwaysAvailable: Boolean = false,
)
