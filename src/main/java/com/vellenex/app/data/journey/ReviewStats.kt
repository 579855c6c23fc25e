package com.vellenex.app.data.journey

/** Read-only dashboard metrics for a review window. */
data class ReviewStats(
    val windowLabel: String = "",
    val windowStart: String = "",
    val windowEnd: String = "",
    val requiredTotal: Int = 0,
    val requiredDone: Int = 0,
    val requiredSkipped: Int = 0,
    val optionalTotal: Int = 0,
    val optionalDone: Int = 0,
    val executionRate: Double = 0.0,
)
