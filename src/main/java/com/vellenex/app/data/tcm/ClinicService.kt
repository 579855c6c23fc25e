/*
 * Immutable service entry with an Int price, two flags and optional disease references.
 */
package com.vellenex.app.data.tcm

data class ClinicService(
    val name: String,
    val priceFen: Int,
    val inScope: Boolean,   // 是否在经营范围
    val medical: Boolean,   // 偏医疗
    val diseaseRefs: List<String> = emptyList(),
)
