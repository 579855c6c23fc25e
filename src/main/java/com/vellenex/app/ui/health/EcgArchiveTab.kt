package com.vellenex.app.ui.health

/** Tabs of the ECG archive; [key] identifies a tab, [label] is its display text. */
enum class EcgArchiveTab(val key: String, val label: String) {
    Report("report", "报告"),
    Analysis("analysis", "分析"),
    Stats("stats", "统计"),
    Ptt("ptt", "PTT"),
    /**
     * The key is "multi", not the constant name.
     */
    MultiLead("multi", "多导联"),
}
