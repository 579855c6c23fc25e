package com.vellenex.app.data.tcm

/**
 * 病种方案视图：由 [DiseaseSchemes.of] 从 TcmDisease 与 CatalogStore 派生。
 */
data class DiseaseScheme(
    val id: String,
    val code: String,
    val name: String,
    val shortName: String,
    val category: String,
    val tier: String,
    val statusLabel: String,
    val planVersion: String,
    val catalogVersion: String,
    val evidenceMinSet: List<String>,
    val missing: List<String>,
)
