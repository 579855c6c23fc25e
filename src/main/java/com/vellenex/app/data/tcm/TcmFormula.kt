/*
 * Holds one formula record as an immutable value with structural equality; composition, status
 * (default "published"), usage and stopCondition have defaults, so callers may leave them out.
 */
package com.vellenex.app.data.tcm

data class TcmFormula(
    val id: String,
    val name: String,
    val type: String,
    val symptoms: List<String>,
    val evidenceLevel: String,
    val source: String,
    val contraindications: List<String>,
    val adverseEvents: List<String>,
    val summary: String,
    val composition: String = "",
    val status: String = "published",
    val usage: String = "按个体情况使用；建议在专业人员评估后执行",
    val stopCondition: String = "出现不适或就医提醒立即停止并就医"
)
