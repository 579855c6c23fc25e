package com.vellenex.app.domain.care

/** 计划组件域覆盖统计 */
data class PlanDomainCoverage(
    val code: String = "",
    val name: String = "",
    val available: Int = 0,
    val total: Int = 0,
)
