/*
 * Carries one service notification read from JSON by Gson; keys that are absent keep their
 * empty-string defaults.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class ServiceNotificationDto(
    val id: String = "",
    val kind: String = "",
    val title: String = "",
    val body: String = "",
    val at: String = "",
    @SerializedName("ref_type") val refType: String = "",
    @SerializedName("ref_id") val refId: String = "",
)
