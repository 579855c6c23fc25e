/*
 * Fixed set of report tabs, each pairing a stable key with a display label.
 */
package com.vellenex.app.ui.health

enum class ReportTab(val key: String, val label: String) {
    Week("week", "周报"),
    Month("month", "月报"),
    Export("export", "导出"),
}
