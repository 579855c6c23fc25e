package com.vellenex.app.data.ops

/**
 * 运维中心配置。
 */
data class OpsConfig(
    // ── 热更新 ──
    val minSupportedVersionCode: Int = 1,
    val latestVersionCode: Int = 1,
    val latestVersionName: String = "1.0.0",
    val forceUpdate: Boolean = false,
    val updateUrl: String = "",
    val updateNotes: String = "",
    // ── 全局开关 ──
    val maintenanceEnabled: Boolean = false,
    val maintenanceMessage: String = "",
    val maintenanceUntil: String = "",
    val modules: Map<String, Boolean> = mapOf(
        "tcm" to true, "medical" to true, "mall" to true, "clinic" to true, "booking" to true
    ),
    val supportPhone: String = "400-000-0000",
    val supportWechat: String = "",
    val supportHours: String = "09:00-21:00",
    // ── 预约 ──
    val bookingCancelHours: Int = 24,
    val bookingRescheduleHours: Int = 12,
    val bookingMaxWaitDays: Int = 7,
    // ── 公告 ──
    val noticeEnabled: Boolean = false,
    val noticeTitle: String = "",
    val noticeBody: String = "",
    val noticeTone: String = "info",
    // ── 退款 ──
    val refundWindowDays: Int = 7,
    val refundPartialAllowed: Boolean = true,
    val refundNote: String = "",
    // ── Tab 文案变体 ──
    val tabLabelsVariant: String = "theory",
    // ── 后台功能开关（默认全开） ──
    val internetHospital: Boolean = true,
    val onlinePrescription: Boolean = true,
    val thirdPartyDrugPlatform: Boolean = true,
    val crossBorderPlatform: Boolean = true,
    val privacyComputing: Boolean = true,
    val syncedAt: Long = 0L,
)
