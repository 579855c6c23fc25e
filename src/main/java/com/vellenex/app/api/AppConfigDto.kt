package com.vellenex.app.api

import com.google.gson.annotations.SerializedName

/**
 * 应用级远程配置：版本门禁 / 维护 / 功能开关 / 客服 / 预约与退款规则 / 公告 / 文案 / 合规。
 * 全部字段有默认值。
 */
data class AppConfigDto(
    @SerializedName("min_supported_version_code") val minSupportedVersionCode: Int = 1,
    @SerializedName("latest_version_code") val latestVersionCode: Int = 1,
    @SerializedName("latest_version_name") val latestVersionName: String? = null,
    @SerializedName("force_update") val forceUpdate: Boolean = false,
    @SerializedName("update_url") val updateUrl: String? = null,
    @SerializedName("update_notes") val updateNotes: String? = null,

    val maintenance: MaintenanceDto? = null,
    val modules: Map<String, Boolean>? = null,
    val support: SupportDto? = null,
    val booking: BookingRuleDto? = null,
    val refund: RefundRuleDto? = null,
    val notice: NoticeDto? = null,
    @SerializedName("tab_labels_variant") val tabLabelsVariant: String? = null,
    val compliance: ComplianceDto? = null,
)
