package com.vellenex.app.data.mock

/** 字段合并前后对比 */
data class HdebMerge(val beforeFields: Int, val afterFields: Int, val mergedAway: List<String>, val keptExample: String)
