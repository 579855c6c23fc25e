package com.vellenex.app.api

// 信封错误
data class ApiError(val code: String, override val message: String) : Exception("[$code] $message")
