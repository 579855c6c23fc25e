package com.vellenex.app.core.ui

/**
 * 面向用户的文案：把内部判定词（需关注 / 待补证 / 波动 / 稳定）换成用户看得懂的说法。
 * 未登记的词原样返回。
 */
object UserFacingCopy {
    fun verdict(raw: String): String = when (raw) {
        "需关注" -> "需要关注"
        "待补证" -> "资料待补"
        "波动" -> "有波动"
        "稳定" -> "比较稳定"
        else -> raw
    }
}
