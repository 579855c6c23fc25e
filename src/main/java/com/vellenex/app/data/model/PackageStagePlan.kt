package com.vellenex.app.data.model

/** 套餐计划中的单个阶段。 */
data class PackageStagePlan(
    val stage: String = "",
    val week: String = "",
    val deliverable: String = "",
    val review: String = "",
)
