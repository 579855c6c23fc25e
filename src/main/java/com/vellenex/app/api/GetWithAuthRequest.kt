/*
 * Does the same GET as getRequest but sends the token in a Bearer Authorization header.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject

import okhttp3.Request

internal suspend fun getWithAuthRequest(path: String, token: String): JsonObject = ProductionApi.execute(
    Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://app-backend.example") + path)
        .header("Authorization", "Bearer $token")
        .get()
        .build(),
)
