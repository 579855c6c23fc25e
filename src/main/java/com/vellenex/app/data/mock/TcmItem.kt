package com.vellenex.app.data.mock

/** 中药行。 */
data class TcmItem(
    val name: String,
    val processing: String,   // 炮制/处理
    val dosePerDose: String,  // 单次剂量（处方原文的数值，可含小数或范围）
    val unit: String,         // 剂量单位
    val doses: Int,
    val special: String? = null, // 特殊处理 / 煎法
    val usage: String,        // 服用方法
    val amountFen: Int,       // 金额（分）
)
