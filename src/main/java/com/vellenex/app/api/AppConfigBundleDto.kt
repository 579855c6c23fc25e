package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 远程配置总包。
 */
data class AppConfigBundleDto(
    val app: AppConfigDto? = null,
    val catalogs: Map<String, CatalogOverrideDto>? = null,
    @SerializedName("app_version") val appVersion: Int = 0,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("server_time") val serverTime: String? = null,
)
