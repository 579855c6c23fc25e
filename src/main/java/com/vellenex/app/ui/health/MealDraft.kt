package com.vellenex.app.ui.health

/**
 * Private to this file; before and after text, each with its minute value.
 */
private data class MealDraft(
    val before: String,
    val after: String,
    val beforeMinute: Int,
    val afterMinute: Int,
)
