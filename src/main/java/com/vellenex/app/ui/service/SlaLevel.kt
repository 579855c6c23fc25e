package com.vellenex.app.ui.service

// 响应时限等级
data class SlaLevel(
    val level: String,
    val name: String,
    val example: String,
    val firstResponse: String,
    val resolveBy: String,
)
