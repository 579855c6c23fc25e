/*
 * Builds a plain GET for a path under the backend base URL and returns the JsonObject from
 * ProductionApi.execute.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import okhttp3.Request

internal suspend fun productionApiGet(path: String): JsonObject {
    val request = Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://service.example") + path)
        .get()
        .build()
    return ProductionApi.execute(request)
}
