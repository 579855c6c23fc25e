/*
 * Holds one goal's before and after values, with the trend defaulting to Flat.
 */
package com.vellenex.app.data.model

data class ReviewGoalProgress(
    val label: String = "",
    val before: String = "",
    val after: String = "",
    val trend: ReviewTrend = ReviewTrend.Flat,
    val note: String = "",
)
