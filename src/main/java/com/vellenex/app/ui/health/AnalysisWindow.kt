/*
 * Analysis time spans; days holds each span's length, with Today being one.
 */
package com.vellenex.app.ui.health

internal enum class AnalysisWindow(val label: String, val days: Int) {
    Today("今天", 1),
    ThreeDays("最近3天", 3),
    SevenDays("最近7天", 7),
}
