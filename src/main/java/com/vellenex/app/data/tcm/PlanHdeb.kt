package com.vellenex.app.data.tcm

/** 三诊合参分析 + 辨证依据（忌口忌食/物理调理等）。 */
data class PlanHdeb(val domain: String, val focus: String, val action: String)
