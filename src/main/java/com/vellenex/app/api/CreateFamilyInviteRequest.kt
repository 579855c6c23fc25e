/*
 * Builds a family invite from a masked phone, an optional name and message, and the requested
 * scopes. It posts the invite with the user token and maps the reply's data object into a
 * FamilyInviteResult.
 */
package com.vellenex.app.api

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * POST /api/family-invites
 *
 * 发送前用 [ProductionApi.maskPhone] 对手机号掩码；
 * 响应中缺少的字段用默认值或本地掩码号兜底。
 */
internal suspend fun createFamilyInviteRequest(
    phone: String,
    token: String,
    nameMasked: String?,
    relationship: String,
    message: String?,
    scopes: List<String>,
): FamilyInviteResult {
    // Only the masked form leaves the device, and it is kept as the fallback invitee phone.
    val phoneMasked = ProductionApi.maskPhone(phone)
    val invitee = JsonObject().apply {
        addProperty("phone_masked", phoneMasked)
        if (!nameMasked.isNullOrBlank()) addProperty("name_masked", nameMasked)
    }
    val body = JsonObject().apply {
        add("invitee", invitee)
        addProperty("relationship", relationship)
        // Scopes are sent in the given order, duplicates included.
        add("scopes", JsonArray().also { arr -> scopes.forEach { arr.add(it) } })
        if (!message.isNullOrBlank()) addProperty("message", message)
    }
    val json = ProductionApi.postWithAuth("/api/family-invites", token, body)
    // A missing data object becomes empty, so every result field takes its default: empty id,
    // pending status, the local masked phone and a null expiry.
    val data = json.getAsJsonObject("data") ?: JsonObject()
    return FamilyInviteResult(
        data.get("invite_id")?.takeIf { !it.isJsonNull }?.asString ?: "",
        data.get("status")?.takeIf { !it.isJsonNull }?.asString ?: "pending",
        data.getAsJsonObject("invitee")
            ?.get("phone_masked")?.takeIf { !it.isJsonNull }?.asString
            ?: phoneMasked,
        data.get("expires_at")?.takeIf { !it.isJsonNull }?.asString,
    )
}
