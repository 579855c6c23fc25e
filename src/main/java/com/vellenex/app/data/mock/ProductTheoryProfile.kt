package com.vellenex.app.data.mock

/**
 * 产品理论绑定：产品的适配判定、理论映射、替代方案、负担与复核信息。
 */
data class ProductTheoryProfile(
    val productId: String,
    /** 产品合规分类 */
    val legalClass: String,
    /** 适配判定 */
    val fit: FitVerdict,
    /** 为何适合 / 为何不适合 */
    val fitReasons: List<String>,
    /** 理论映射 */
    val theory: TheoryMapping,
    /** 不买本产品可转向的非购买方案 */
    val noPurchaseAlternative: String,
    /** 已有替代方案（无则 null） */
    val existingAlternative: String? = null,
    /** 专业适用 */
    val professionalApplicability: String,
    /** 预算提示 */
    val budgetNote: String,
    /** 每日负担分钟（可为 null） */
    val dailyBurdenMin: Int?,
    /** 条件适配说明 */
    val conditionFits: List<ConditionFitNote>,
    /** 安全边界提示 */
    val safetyFlags: List<String> = emptyList(),
    /** 证据等级 */
    val evidenceLevel: String = "平台理论映射规则",
    /** 证据来源引用 */
    val evidenceRefs: List<String> = emptyList(),
    /** 禁忌 */
    val contraindications: List<String> = emptyList(),
    /** 复核人 */
    val reviewedBy: String = "内容负责人·李华",
    /** 复核时间 */
    val reviewedAt: String = "2026-10-18",
    /** 版本 */
    val version: String = "1.0",
)
