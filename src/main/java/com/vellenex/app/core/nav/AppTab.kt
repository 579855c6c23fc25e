package com.vellenex.app.core.nav

/**
 * Five top-level tabs, each with its navigation route and label.
 */
enum class AppTab(
    val route: String,
    val label: String,
) {
    /**
     * Declaration order sets each tab's ordinal and its position in entries.
     */
    Today("app/home", "今日"),
    Plan("app/chronic", "方案"),
    Ring("app/health", "数据"),
    Shop("app/mall", "商城"),
    Me("app/me", "我的"),
}
