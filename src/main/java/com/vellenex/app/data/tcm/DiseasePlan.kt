/*
 * Holds one disease's plan as a value: a summary string and lists of plan parts, with an optional
 * template that defaults to null.
 */
package com.vellenex.app.data.tcm

data class DiseasePlan(
    val diseaseId: String,
    val overall: String,
    val hypotheses: List<String>,
    val indicators: List<String>,
    val hdeb: List<PlanHdeb>,
    val methods: List<PlanMethod>,
    val stages: List<PlanStage>,
    val packages: List<PlanPackage>,
    val products: List<PlanProduct>,
    val categoryTemplate: String? = null,
)
