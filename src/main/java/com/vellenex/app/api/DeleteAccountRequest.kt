/*
 * Requests account deletion and records the pending state in local storage.
 */
package com.vellenex.app.api

import android.content.Context

import com.google.gson.JsonObject

/**
 * 申请账号注销：POST /api/user/delete（用户 Bearer JWT）
 * 成功后在本地记录注销待生效标记。
 */
internal suspend fun deleteAccountRequest(token: String, context: Context): String {
    val json = ProductionApi.postWithAuth("/api/user/delete", token, JsonObject())
    // Set only after the POST returns, and cleared again by cancelDeleteAccountRequest.
    ProductionApi.setDeletionScheduled(context, true)
    return json.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "账号注销已提交，30 天内可登录取消"
}
