/*
 * Records whether a subject grants one consent scope; the policy version is optional and defaults
 * to null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class UpsertConsentRequest(
    @SerializedName("subject_id")
    val subjectId: String,
    val scope: String,
    val granted: Boolean,
    @SerializedName("policy_version")
    val policyVersion: String? = null,
)
