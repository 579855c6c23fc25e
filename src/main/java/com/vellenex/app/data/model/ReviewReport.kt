package com.vellenex.app.data.model

/** 一份完整复盘报告 */
data class ReviewReport(
    val id: String = "",
    val window: String = "",
    val goalProgress: List<ReviewGoalProgress> = emptyList(),
    val executionRate: Double = 0.0,
    val dataCoverage: Double = 0.0,
    val confounders: List<String> = emptyList(),
    val conclusion: String = "",
    val professionalStatus: ReviewProfessionalStatus = ReviewProfessionalStatus.Pending,
)
