/*
 * Holds one condition's profile as immutable data, mostly lists of text lines per topic; only
 * evidenceLevel has a default.
 */
package com.vellenex.app.data.content

data class ConditionProfile(
    val conditionId: String,
    val pathwayKey: String,
    val name: String,
    val overview: String,
    val diagnosis: List<String>,
    val goals: List<String>,
    val nonDrug: List<String>,
    val medicationBoundary: List<String>,
    val redFlags: List<String>,
    val followUp: List<String>,
    val evidence: List<String>,
    val evidenceLevel: String = "指南/共识",
)
