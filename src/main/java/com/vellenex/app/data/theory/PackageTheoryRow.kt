package com.vellenex.app.data.theory

/**
 * 套餐理论一行：组件 + 所用方法。
 * [layer] = 角标，可为空；[domain] = 所属域；[methods] = 该行命中的方法集合。
 */
data class PackageTheoryRow(
    val componentName: String,                 // 组件名
    val layer: String?,                        // 角标
    val domain: String,                        // 所属域
    val methods: List<String>,                 // 方法集合
)
