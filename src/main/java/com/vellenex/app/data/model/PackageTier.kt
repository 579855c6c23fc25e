/*
 * Describes one package tier as an immutable value that holds its texts, components, stage plan
 * and cost. Every property has a default, so Kotlin also gives the JVM class a no-argument
 * constructor.
 */
package com.vellenex.app.data.model

/**
 * Only delivery, refundPolicy and approvalNote can be null. The other texts default to empty,
 * tradeMode defaults to direct, and the numbers default to zero.
 */
data class PackageTier(
    val id: String = "",
    val name: String = "",
    val tagline: String = "",
    val target: String = "",
    val components: List<PackageComponent> = emptyList(),
    val supportLevel: String = "",
    val reviewCadence: String = "",
    val shortLabel: String = "",
    val pathKey: String = "",
    val priceNote: String = "",
    val eligibility: List<String> = emptyList(),
    val delivery: String? = null,
    val refundPolicy: String? = null,
    val approvalNote: String? = null,
    val tradeMode: String = "direct",
    val durationWeeks: Int = 0,
    val fiveMethods: List<String> = emptyList(),
    val stagePlan: List<PackageStagePlan> = emptyList(),
    val effectiveFrom: String = "",
    val effectiveTo: String = "",
    val migrationPolicy: String = "",
    val costFen: Int = 0,
)
