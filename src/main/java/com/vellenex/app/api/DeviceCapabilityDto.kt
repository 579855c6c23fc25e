package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 设备能力声明 DTO。
 */
data class DeviceCapabilityDto(
    @SerializedName("capability_id") val capabilityId: String,
    @SerializedName("device_model") val deviceModel: String,
    val firmware: String,
    @SerializedName("sdk_version") val sdkVersion: String,
    val capabilities: List<CapabilityItemDto>
)
