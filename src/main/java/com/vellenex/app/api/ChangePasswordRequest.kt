/*
 * Sends the old and new passwords in one authenticated PUT and returns the server's message.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject

internal suspend fun changePasswordRequest(
    oldPassword: String,
    newPassword: String,
    token: String,
): String {
    val body = JsonObject().apply {
        addProperty("old_password", oldPassword)
        addProperty("new_password", newPassword)
    }
    val json = ProductionApi.putWithAuth("/api/user/password", token, body)
    // A missing or JSON-null message falls back to a fixed confirmation text.
    return json.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "密码已更新"
}
