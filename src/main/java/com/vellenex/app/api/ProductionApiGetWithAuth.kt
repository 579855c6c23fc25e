/*
 * Same GET as productionApiGet, plus an Authorization header that puts the caller's access token
 * after "Bearer ".
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import okhttp3.Request

internal suspend fun productionApiGetWithAuth(
    path: String,
    accessToken: String
): JsonObject {
    val request = Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://service.example") + path)
        .header("Authorization", "Bearer $accessToken")
        .get()
        .build()
    return ProductionApi.execute(request)
}
