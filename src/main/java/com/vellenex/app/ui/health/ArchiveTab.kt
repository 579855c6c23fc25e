/*
 * Archive sub-tabs, each pairing a key string with its displayed label.
 */
package com.vellenex.app.ui.health

/** 档案 → 五个子 Tab。 */
enum class ArchiveTab(val key: String, val label: String) {
    Overview("overview", "概览"),
    Trend("trend", "趋势"),
    Stats("stats", "统计"),
    All("all", "全部数据"),
    About("about", "关于"),
}
