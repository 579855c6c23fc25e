/*
 * Request body for a transfer to another subject, carrying a reason and a flag saying whether the
 * local cache was cleared.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class TransferRequest(
    @SerializedName("to_subject_id")
    val toSubjectId: String,
    val reason: String,
    @SerializedName("local_cache_cleared")
    val localCacheCleared: Boolean,
)
