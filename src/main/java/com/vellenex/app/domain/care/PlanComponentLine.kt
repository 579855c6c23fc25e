package com.vellenex.app.domain.care

/** 计划组件行 */
data class PlanComponentLine(
    val id: String = "",
    val name: String = "",
    val kind: String = "",
    val required: Boolean = false,
    val method: String = "",
    val domain: String = "",
    val dose: String = "",
    val cycle: String = "",
    val substitute: String = "",
    val priceFen: Int = 0,
)
