/*
 * Authenticated PUT that builds the same URL, bearer header and toString() JSON body as
 * productionApiPostWithAuth.
 */
package com.vellenex.app.api

import com.google.gson.JsonObject
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun productionApiPutWithAuth(
    path: String,
    accessToken: String,
    body: JsonObject
): JsonObject {
    val request = Request.Builder()
        .url((System.getProperty("vellenex.backend") ?: "https://service.example") + path)
        .header("Authorization", "Bearer $accessToken")
        .put(body.toString().toRequestBody(ProductionApi.JSON))
        .build()
    return ProductionApi.execute(request)
}
