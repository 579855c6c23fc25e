package com.vellenex.app.data.tcm

// plan 阶段种子数据。
internal data class Seed(
    val id: String,
    val overall: String,
    val patterns: String,
    val metrics: String,
    val primary: String,
    val secondary: String,
    val products: String,
    val focus: String,
)
