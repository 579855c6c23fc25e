/*
 * Loads the signed-in user's profile, normalises each field, and saves the result locally before
 * returning it.
 */
package com.vellenex.app.api

import android.content.Context

/**
 * 拉取当前登录用户信息：GET /api/auth/me（用户 Bearer JWT），并保存到本地账号资料。
 * 字段防御：兼容 user_id/id；nickname/phone/gender/age 缺失、为 null 或无效时取 null。
 */
internal suspend fun fetchMeRequest(token: String, context: Context): ProductionApi.MeInfo {
    val json = ProductionApi.getWithAuth("/api/auth/me", token)
    // A reply without a data object throws instead of saving an empty profile.
    val data = json.getAsJsonObject("data")
        ?: throw ProductionApi.ApiException("账号资料为空")

    fun str(key: String): String? =
        data.get(key)?.takeIf { !it.isJsonNull }?.asString?.takeIf { it.isNotBlank() }
    // A zero or negative age becomes null, just as str turns blank strings into null.
    fun int(key: String): Int? =
        data.get(key)?.takeIf { !it.isJsonNull }?.asInt?.takeIf { it > 0 }

    val info = ProductionApi.MeInfo(
        userId = (data.get("user_id")?.takeIf { !it.isJsonNull }
            ?: data.get("id")?.takeIf { !it.isJsonNull })?.asInt ?: 0,
        nickname = str("nickname"),
        phone = str("phone"),
        gender = str("gender"),
        age = int("age"),
    )
    ProductionApi.saveAccountProfile(context, info)
    return info
}
