/*
 * Lists the sleep screen tabs, each with a key and a display label.
 */
package com.vellenex.app.ui.health

internal enum class SleepTab(val key: String, val label: String) {
    Stats("stats", "统计"),
    Status("status", "状态说明"),
    About("about", "关于")
}
