/*
 * Allows or denies one named permission for the owner subject.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class UpsertFamilyGrantRequest(
    @SerializedName("owner_subject_id")
    val ownerSubjectId: String,
    val permission: String,
    val allowed: Boolean,
)
