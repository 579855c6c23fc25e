package com.vellenex.app.data.mock

/**
 * Fit verdict for one condition, with an explanatory note.
 */
data class ConditionFitNote(
    val conditionId: String,
    val fit: FitVerdict,
    val note: String,
)
