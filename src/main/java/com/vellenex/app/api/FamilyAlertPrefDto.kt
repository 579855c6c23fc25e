/*
 * Per-member alert setting keyed by owner, member and alert key; enabled defaults to false and
 * keys are snake_case.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class FamilyAlertPrefDto(
    @SerializedName("owner_subject_id") val ownerSubjectId: String = "",
    @SerializedName("member_id") val memberId: String = "",
    @SerializedName("alert_key") val alertKey: String = "",
    val enabled: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String? = null,
)
