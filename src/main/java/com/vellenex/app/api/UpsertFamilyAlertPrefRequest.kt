/*
 * Sets whether the alert named by its key is enabled for the owner subject, using snake_case JSON
 * keys.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class UpsertFamilyAlertPrefRequest(
    @SerializedName("owner_subject_id")
    val ownerSubjectId: String,
    @SerializedName("alert_key")
    val alertKey: String,
    val enabled: Boolean,
)
