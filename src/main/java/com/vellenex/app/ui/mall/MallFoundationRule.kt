package com.vellenex.app.ui.mall

import com.vellenex.app.domain.theory.SleepFoundationRegistry

/** 底座规则行：状态 + 标签 + 文案。 */
data class MallFoundationRule(
    val status: SleepFoundationRegistry.FoundationStatus,
    val label: String,
    val text: String,
)
