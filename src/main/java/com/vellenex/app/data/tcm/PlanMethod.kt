package com.vellenex.app.data.tcm

/** 「调理路径」每步的取法分级。 */
data class PlanMethod(val method: String, val role: String, val action: String)
