package com.vellenex.app.ble.evmero

import kotlin.math.abs

/** 取绝对值最大的采样点的符号作为 QRS 方向；无数据或幅值过小时返回 null。 */
internal fun qrsDirection(mv: List<Float>): Int? {
    if (mv.isEmpty()) return null
    val peak = mv.maxByOrNull { abs(it) } ?: return null
    // A peak below 0.01 in magnitude counts as flat; for example, -0.005 gives null.
    if (abs(peak) < 0.01f) return null
    return if (peak >= 0f) 1 else -1
}
