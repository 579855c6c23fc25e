package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Request body carrying the `subject_id` an erasure request refers to.
 */
data class ErasureSubjectRequest(
    @SerializedName("subject_id") val subjectId: String
)
