package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * One per-item outcome in a [BatchObservationResultDto], identified by `source_sample_id`.
 */
data class BatchItemResultDto(
    @SerializedName("source_sample_id") val sourceSampleId: String,
    val result: String,
    @SerializedName("observation_id") val observationId: String? = null,
    val error: String? = null,
)
