package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/** 设备 OTA 状态 */
data class OtaStatusDto(
    @SerializedName("device_id") val deviceId: String,
    @SerializedName("current_firmware") val currentFirmware: String? = null,
    @SerializedName("target_firmware") val targetFirmware: String? = null,
    @SerializedName("ota_state") val otaState: String,
    @SerializedName("checked_at") val checkedAt: String,
)
