/*
 * Describes one consent record for a subject and scope, mapping snake_case JSON keys onto
 * properties through Gson.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay unparsed nullable strings; granted defaults to false.
 */
data class ConsentDto(
    @SerializedName("consent_id") val consentId: String = "",
    @SerializedName("subject_id") val subjectId: String = "",
    val scope: String = "",
    val granted: Boolean = false,
    @SerializedName("policy_version") val policyVersion: String? = null,
    @SerializedName("granted_at") val grantedAt: String? = null,
    @SerializedName("withdrawn_at") val withdrawnAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null
)
