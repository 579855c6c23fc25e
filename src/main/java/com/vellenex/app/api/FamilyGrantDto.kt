/*
 * One permission grant for a family member under an owner; allowed defaults to false and updatedAt
 * and updatedBy may be null.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class FamilyGrantDto(
    @SerializedName("owner_subject_id") val ownerSubjectId: String = "",
    @SerializedName("member_id") val memberId: String = "",
    val permission: String = "",
    val allowed: Boolean = false,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("updated_by") val updatedBy: String? = null,
)
