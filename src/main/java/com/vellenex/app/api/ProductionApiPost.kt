/*
 * Sends a JSON object as a POST body and returns the JsonObject from ProductionApi.execute; the
 * URL resolves from the system property or the fallback base, as in productionApiGet.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun productionApiPost(path: String, body: JsonObject): JsonObject {
    val request = Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://service.example") + path)
        .post(body.toString().toRequestBody(ProductionApi.JSON))
        .build()
    return ProductionApi.execute(request)
}
