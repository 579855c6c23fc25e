/*
 * Cancels a scheduled account deletion on the server and returns the server's message.
 */
package com.vellenex.app.api

import android.content.Context

import com.google.gson.JsonObject

internal suspend fun cancelDeleteAccountRequest(token: String, context: Context): String {
    val json = ProductionApi.postWithAuth("/api/user/delete/cancel", token, JsonObject())
    // Reached only once the POST returns without throwing, so the local flag is cleared only after
    // the server call completes.
    ProductionApi.setDeletionScheduled(context, false)
    return json.get("message")?.takeIf { !it.isJsonNull }?.asString ?: "账号注销已取消"
}
