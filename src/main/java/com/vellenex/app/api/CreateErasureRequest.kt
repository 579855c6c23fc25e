/*
 * Holds a data-erasure request body that Gson serializes.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * confirm defaults to true unless a caller passes false.
 */
data class CreateErasureRequest(
    @SerializedName("subject_id") val subjectId: String,
    val reason: String? = null,
    val confirm: Boolean = true,
)
