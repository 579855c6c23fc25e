/*
 * Request body giving an unbind reason and whether the local cache was cleared.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class UnbindRequest(
    val reason: String,
    @SerializedName("local_cache_cleared")
    val localCacheCleared: Boolean,
)
