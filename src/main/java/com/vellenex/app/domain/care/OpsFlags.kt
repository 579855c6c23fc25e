package com.vellenex.app.domain.care

/** 运营级开关 */
data class OpsFlags(
    val iaV8Shell: Boolean = true,
    val railIhospital: Boolean = true,
    val railPharmacy3p: Boolean = true,
    val railCrossborder: Boolean = true,
    val kimiLabVision: Boolean = true,
    val tabLabelsPlain: Boolean = false,
    // 服务端 tenant_feature_flags 托管的三项（只读展示，默认关）
    val anomalySidebar: Boolean = false,
    val coverageRiskTile: Boolean = false,
    val ageBasedDefaults: Boolean = false,
)
