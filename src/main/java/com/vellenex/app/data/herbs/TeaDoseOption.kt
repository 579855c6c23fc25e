package com.vellenex.app.data.herbs

/** 强度选项：id、显示标签与系数 factor。 */
data class TeaDoseOption(val id: String, val label: String, val factor: Float)
