package com.vellenex.app.data.tcm

/**
 * 疾病知识基线条目。
 * 每项疾病携带红旗症状、最小证据集与随访项。
 */
data class TcmDisease(
    val id: String,
    val name: String,
    /** 疾病分类。 */
    val category: String,
    /** 分层。 */
    val tier: String,
    /** 状态。 */
    val status: String,
    /** 概述。 */
    val summary: String,
    /** 红旗症状。 */
    val redFlags: List<String>,
    /** 最小证据集。 */
    val evidenceMinSet: List<String>,
    /** 随访 / 监测项。 */
    val surveillance: List<String>,
    /** 宣称边界。 */
    val claimBoundary: String,
    /** 旧路径 id；可为 null。 */
    val legacyPathwayId: String? = null,
    /** 批准窗口天数；可为 null。 */
    val approvedWindowDays: Int? = null,
)
