package com.vellenex.app.ui.health

/**
 * Evaluation focus of one foundational metric: its dimensions and a note.
 */
data class FoundationMetricRole(
    val dims: List<String>,
    val note: String,
)
