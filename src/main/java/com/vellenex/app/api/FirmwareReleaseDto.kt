/*
 * Describes one firmware release for Gson, mapping snake_case JSON keys to Kotlin properties.
 */
package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

data class FirmwareReleaseDto(
    @SerializedName("release_id") val releaseId: String,
    @SerializedName("device_model") val deviceModel: String,
    @SerializedName("firmware_version") val firmwareVersion: String,
    @SerializedName("sdk_version_min") val sdkVersionMin: String,
    @SerializedName("release_notes") val releaseNotes: String? = null,
    @SerializedName("capability_changes") val capabilityChanges: List<String>? = null,
    @SerializedName("ota_status") val otaStatus: String,
    @SerializedName("published_at") val publishedAt: String? = null,
)
