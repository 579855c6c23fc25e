package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * SDK 心跳请求体。
 *
 * @property sdkName 调用方 SDK 名称
 * @property sdkVersion 调用方 SDK 版本号
 * @property platform SDK 所在平台，默认为 "android"
 * @property subjectId 业务主体 ID（可空）
 * @property metrics 可选的指标（字符串→任意值）
 * @property status 当前 SDK 状态
 * @property note 可选的状态说明
 */
data class SdkHeartbeatRequest(
    @SerializedName("sdk_name") val sdkName: String,
    @SerializedName("sdk_version") val sdkVersion: String,
    val platform: String = "android",
    @SerializedName("subject_id") val subjectId: String? = null,
    val metrics: Map<String, Any>? = null,
    val status: String,
    val note: String? = null,
)
