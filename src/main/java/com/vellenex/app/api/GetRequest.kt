/*
 * Sends an unauthenticated GET and returns the JsonObject from ProductionApi.execute.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject

import okhttp3.Request

internal suspend fun getRequest(path: String): JsonObject = ProductionApi.execute(
    Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://app-backend.example") + path)
        .get()
        .build()
)
