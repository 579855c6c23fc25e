package com.vellenex.app.ui.health

import androidx.compose.ui.graphics.Color

/** 心率区间：[min]..[max] 范围及其显示颜色。 */
internal data class HrZone(
    val label: String,
    val min: Float,
    val max: Float,
    val color: Color,
)
