package com.vellenex.app.api

/**
 * 取消平台服务请求。
 */
data class CancelPlatformServiceRequest(
    val reason: String? = null
)
