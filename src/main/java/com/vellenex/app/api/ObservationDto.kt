/*
 * Holds one observation record for JSON through Gson, where @SerializedName maps each snake_case
 * key to a camelCase property; metric has no annotation, so its key is its own name.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * observedAt and normalizedValue stay strings, so callers do any parsing; Kotlin construction
 * defaults sourceType to "device" and vendorDerived to false.
 */
data class ObservationDto(
    @SerializedName("source_sample_id") val sourceSampleId: String,
    @SerializedName("subject_id") val subjectId: String,
    @SerializedName("observed_at") val observedAt: String,
    @SerializedName("source_timezone") val sourceTimezone: String? = null,
    @SerializedName("source_type") val sourceType: String = "device",
    val metric: String,
    @SerializedName("normalized_value") val normalizedValue: String,
    @SerializedName("unit_code") val unitCode: String,
    @SerializedName("quality_code") val qualityCode: String? = null,
    @SerializedName("vendor_derived") val vendorDerived: Boolean = false,
    @SerializedName("missing_reason") val missingReason: String? = null,
    @SerializedName("algorithm_version") val algorithmVersion: String? = null,
)
