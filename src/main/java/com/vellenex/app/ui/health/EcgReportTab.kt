/*
 * The two report tabs, each carrying its Chinese display label.
 */
package com.vellenex.app.ui.health

internal enum class EcgReportTab(val label: String) {
    Metrics("医学指标"),
    Risk("风险分析"),
}
