package com.vellenex.app.data.journey

/** 复习到期项 */
data class ReviewDueItem(
    val subjectId: String,
    val instanceId: String,
    val pathwayName: String,
    /** 显示用到期标签 */
    val dueLabel: String,
    val reason: String,
)
