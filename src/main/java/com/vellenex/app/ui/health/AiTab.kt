/*
 * AI view tabs, each pairing a key with its display label.
 */
package com.vellenex.app.ui.health

internal enum class AiTab(val key: String, val label: String) {
    Basis("basis", "分析依据"),
    Boundary("boundary", "结论边界"),
    Share("share", "分享"),
}
