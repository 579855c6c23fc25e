/*
 * Holds one care-plan recommendation for a subject as an immutable value that joins pathway and
 * stage details, the chosen tier with its price and duration, the supporting reasons, gaps and
 * methods, and daily and weekly progress counts for an active plan.
 */
package com.vellenex.app.domain.care

/**
 * Every property has a default, so a no-argument instance is a sleep pathway at stage index 0 with
 * Low confidence, a null tier, zero progress counts, and a null adherence percentage that stays
 * distinct from a real 0.
 */
data class PlanRecommendation(
    val subjectId: String = "",
    val pathwayId: String = "sleep",
    val pathwayName: String = "睡眠与节律",
    val stageLabel: String = "资料准备",
    val stageIndex: Int = 0,
    val layerFocus: String = "",
    val layerQuestion: String = "",
    val domainCoverage: List<PlanDomainCoverage> = emptyList(),
    val foundationLabel: String = "",
    val tierId: String? = null,
    val tierName: String = "",
    val priceFen: Int = 0,
    val durationWeeks: Int = 0,
    val confidence: PlanConfidence = PlanConfidence.Low,
    val headline: String = "",
    val reasons: List<String> = emptyList(),
    val gaps: List<String> = emptyList(),
    val methods: List<String> = emptyList(),
    val components: List<PlanComponentLine> = emptyList(),
    val nextAction: String = "",
    val hasActivePlan: Boolean = false,
    val activePackageName: String = "",
    val todayDone: Int = 0,
    val todayTotal: Int = 0,
    val weekDone: Int = 0,
    val weekTotal: Int = 0,
    val weekAdherencePct: Int? = null,
    val reviewDue: Boolean = false,
    val blocked: Boolean = false,
    val blockReason: String? = null
)
