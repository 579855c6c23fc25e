package com.vellenex.app.api

/**
 * 维护状态
 */
data class MaintenanceDto(
    val enabled: Boolean = false,
    val message: String? = null,
    val until: String? = null
)
