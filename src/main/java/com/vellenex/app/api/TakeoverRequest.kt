/*
 * Gson-mapped payload carrying subject, vendor, model and serial data; confirm_physical defaults
 * to true, while firmware, sdk_version and local_cache_cleared default to null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TakeoverRequest(
    val subject_id: String,
    val vendor: String,
    val model: String,
    val serial_no: String,
    val firmware: String? = null,
    val sdk_version: String? = null,
    @SerializedName("local_cache_cleared") val localCacheCleared: Boolean? = null,
    @SerializedName("confirm_physical") val confirmPhysical: Boolean = true,
)
