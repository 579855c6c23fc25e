package com.vellenex.app.ble

/**
 * One HRV report card with a title, its text and a star score.
 */
data class HrvReportItem(
    val title: String,
    val content: String,
    val stars: Int
)
