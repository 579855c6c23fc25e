package com.vellenex.app.ui.health

/**
 * 微体检速览页签：Report 为设备实测结果逐条，Summary 为汇总统计。
 */
internal enum class GlanceTab(val key: String, val label: String) {
    Report("report", "结果明细"),
    Summary("summary", "汇总"),
}
