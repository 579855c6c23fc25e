/*
 * Holds the result of ReversalWindowBoard.build: raw counts and window data alongside the derived
 * percent, the judge flag and the prebuilt headline and detail text.
 */
package com.vellenex.app.domain.exam

data class ReversalWindowBoardModel(
    val pathwayName: String,
    val trackLabel: String,
    val tier: String,
    val windowDays: Int?,
    val daysElapsed: Int,
    val stageTitle: String,
    val maxDailyRequired: Int,
    val requiredDone: Int,
    val requiredTotal: Int,
    val executionPct: Int,
    val evidenceLabel: String,
    val canJudgeEffective: Boolean,
    val headline: String,
    val detail: String
)
