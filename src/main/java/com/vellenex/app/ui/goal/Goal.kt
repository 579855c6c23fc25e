/*
 * Immutable goal record whose defaults give a sleep pathway, no note or condition, and every flag
 * off.
 */
package com.vellenex.app.ui.goal

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * As a data class, its equality, hashing and copy cover all twelve fields, defaults included.
 */
data class Goal(
    val id: String,
    val title: String,
    val icon: ImageVector,
    val ready: Boolean,
    val pathwayId: String = "sleep",
    val note: String? = null,
    val conditionId: String? = null,
    val disease: Boolean = false,
    val foundationPath: Boolean = false,
    val packageReady: Boolean = false,
    /** 选定后需先复核（专业审阅）再进入方案。 */
    val reviewRequired: Boolean = false,
    /** 卡片可展开查看组合说明。 */
    val expandable: Boolean = false,
)
