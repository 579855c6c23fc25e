/*
 * Each window's key is its day count written as a string.
 */
package com.vellenex.app.ui.health

/** 历史回看窗口。 */
enum class HistoryWindow(val key: String, val label: String, val days: Int) {
    D7("7", "近 7 天", 7),
    D30("30", "近 30 天", 30),
    D90("90", "近 90 天", 90),
}
