package com.vellenex.app.ui.mall

/**
 * 商城首页「站内匹配」视图模型：证明 A（本网点证据）与证明 B 读同一份。
 */
data class TodayFitResult(
    val evidenceText: String,        // 证明 A 文案
    val evidenceRoute: String,       // 点证明 A 的跳转路由
    val evidenceReady: Boolean,
    val gaps: List<FitGap>,          // 缺口
    val offers: List<FitOffer>,      // 推荐
    val pathwayNote: String?,        // 可为 null
    val cityBadgeLabel: String,      // 城市角标
    val cityBadgeRoute: String,
    val capabilityTitle: String,     // 证明 B
    val capabilitySubtitle: String,
    val capabilityBadge: String,
    val capabilityRoute: String,
    val shellEyebrow: String,        // 外壳文案
    val shellTitle: String,
    val shellSummary: String,
)
