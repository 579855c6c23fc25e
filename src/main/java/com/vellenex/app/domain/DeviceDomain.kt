package com.vellenex.app.domain

import com.vellenex.app.api.ApiError
import java.time.Instant
import java.time.OffsetDateTime

/** Key for the selected device MAC. */
private const val KEY_SELECTED_MAC = "selected_mac"

/** Parse an ISO-8601 instant, falling back to an offset date-time. Returns null if neither parses. */
private fun parseInstant(raw: String?): Instant? {
    if (raw == null) return null
    runCatching { Instant.parse(raw) }.getOrNull()?.let { return it }
    // Second attempt for strings Instant.parse rejects.
    return runCatching { OffsetDateTime.parse(raw).toInstant() }.getOrNull()
}

/** True when the failure is a sync-required / bind-conflict (409-class) outcome. */
fun isBindConflict(e: Throwable): Boolean {
    // Non-ApiError or null codes become "", which matches nothing; uppercasing makes the substring
    // checks case-insensitive.
    val code = (e as? ApiError)?.code.orEmpty().uppercase()
    return code.contains("409") || code.contains("CONFLICT") ||
        code.contains("SYNC_REQUIRED") || code.contains("ALREADY_BOUND")
}

/**
 * User-facing message for a failed device bind.
 */
fun bindErrorMessage(e: Throwable): String {
    val code = (e as? ApiError)?.code.orEmpty().uppercase()
    return when {
        // Checked before the HTTP_4 branch, so a code such as "HTTP_409" gets the conflict message
        // rather than the generic rejection.
        isBindConflict(e) ->
            "绑定冲突：设备可能已绑定其他账号或需要先同步。请在原账号解绑/同步后重试。"
        code.startsWith("HTTP_4") ->
            "绑定被服务端拒绝（${(e as? ApiError)?.code}）：${(e as? ApiError)?.message ?: "请稍后重试"}"
        else ->
            "云端绑定未确认：${(e as? ApiError)?.message ?: e.message ?: "网络不可用"}。请检查网络后重试，设备未加入账号。"
    }
}
