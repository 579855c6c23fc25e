/*
 * Describes one service package, identified by packageId, as immutable text data grouped into list
 * sections.
 */
package com.vellenex.app.data.content

/**
 * Only monitoring has a default, an empty list; every other field must be given.
 */
data class PackageProfile(
    val packageId: String,
    val tierLabel: String,
    val positioning: String,
    val suitableFor: List<String>,
    val notSuitableFor: List<String>,
    val stageGoals: List<String>,
    val deliverables: List<String>,
    val professionalBoundary: List<String>,
    val stopRules: List<String>,
    val reviewCadence: String,
    val evidence: List<String>,
    val evidenceLevel: String,
    val monitoring: List<String> = emptyList(),
)
