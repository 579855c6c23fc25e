package com.vellenex.app.data.tcm

/** 「调理路径」阶段节点。 */
data class PlanStage(val stage: String, val week: String, val deliverable: String, val review: String)
