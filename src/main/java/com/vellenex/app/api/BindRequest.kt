/*
 * Request body for binding a device to a subject; firmware, SDK version and the cache-cleared flag
 * are optional.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class BindRequest(
    val subject_id: String,
    val vendor: String,
    val model: String,
    val serial_no: String,
    val firmware: String? = null,
    val sdk_version: String? = null,
    @SerializedName("local_cache_cleared") val localCacheCleared: Boolean? = null
)
