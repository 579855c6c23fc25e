/*
 * Request body naming the subject under the subject_id key, with no default.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class SteadyComputeRequest(
    @SerializedName("subject_id")
    val subjectId: String,
)
