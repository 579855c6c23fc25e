/*
 * Authenticated POST that combines the bearer header of productionApiGetWithAuth with the JSON
 * body encoding of productionApiPost, then returns the JsonObject from ProductionApi.execute.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun productionApiPostWithAuth(
    path: String,
    accessToken: String,
    body: JsonObject
): JsonObject {
    val request = Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://service.example") + path)
        .header("Authorization", "Bearer $accessToken")
        .post(body.toString().toRequestBody(ProductionApi.JSON))
        .build()
    return ProductionApi.execute(request)
}
