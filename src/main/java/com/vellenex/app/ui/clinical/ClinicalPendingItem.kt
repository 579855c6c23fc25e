/*
 * Holds one pending clinical entry for display; due time, overdue flag and navigation route are
 * optional, with route defaulting to an empty string.
 */
package com.vellenex.app.ui.clinical

import com.vellenex.app.core.ui.FsTone

data class ClinicalPendingItem(
    val id: String,
    val component: String,
    val reason: String,
    val owner: String,
    val nextAction: String,
    val tone: FsTone,
    val dueAt: String? = null,
    val overdue: Boolean = false,
    val route: String = "",
)
