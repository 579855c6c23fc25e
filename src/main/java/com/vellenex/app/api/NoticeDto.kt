package com.vellenex.app.api

/**
 * 通知
 */
data class NoticeDto(
    val enabled: Boolean = false,
    val title: String? = null,
    val body: String? = null,
    val tone: String? = null
)
