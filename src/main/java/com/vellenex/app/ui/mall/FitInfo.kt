package com.vellenex.app.ui.mall

/** 适配结果：状态 + 可选事由 + 可选替代说明。 */
data class FitInfo(val state: FitState, val reason: String? = null, val alt: String? = null)
