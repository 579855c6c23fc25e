package com.vellenex.app.ui.home

// ====================================================================
// UI 数据
// ====================================================================

/** 单日依从性。 */
data class DayAdherence(
    val date: String,
    val ratio: Float?,
    val done: Int,
    val total: Int,
    val isToday: Boolean,
)
