package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 设备绑定记录 DTO。
 */
data class DeviceBindingDto(
    @SerializedName("binding_id") val bindingId: String,
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("subject_id") val subjectId: String,
    val vendor: String,
    @SerializedName("serial_no") val serialNo: String,
    @SerializedName("binding_status") val bindingStatus: String,
    @SerializedName("bound_at") val boundAt: String? = null,
    @SerializedName("unbound_at") val unboundAt: String? = null
)
