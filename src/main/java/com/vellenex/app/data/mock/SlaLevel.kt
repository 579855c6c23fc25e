package com.vellenex.app.data.mock

/**
 * SLA 级别：首响 + 解决时限；超期按 [action] 动作。
 * [firstResponseMins] / [resolveDeadlineMins] 为分钟单位的数值；
 * [firstResponse] / [resolveBy] 保留展示文案。
 */
data class SlaLevel(
    val level: String,
    val name: String,
    val example: String,
    val firstResponse: String,  // 展示文案，对应 [firstResponseMins]
    val resolveBy: String,      // 展示文案，对应 [resolveDeadlineMins]
    val action: String,
    val note: String,
    val firstResponseMins: Int,
    val resolveDeadlineMins: Int,
)
