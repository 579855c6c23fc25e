/*
 * Payload carrying a single required owner_subject_id for revoking family grants.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class RevokeFamilyGrantsRequest(
    @SerializedName("owner_subject_id") val ownerSubjectId: String,
)
