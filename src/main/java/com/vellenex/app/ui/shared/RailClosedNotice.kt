/*
 * Asks RailGate whether the given purchase rail is open and, if it is blocked, shows the returned
 * user message in a warning bar; an allowed rail renders nothing.
 */
package com.vellenex.app.ui.shared

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsNoticeBar
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.PurchaseRail
import com.vellenex.app.domain.care.RailGate

/**
 * 按 RailGate 检查该轨是否放行；被拦时展示警告条及其提示文案，放行时不显示。
 */
@Composable
fun RailClosedNotice(rail: PurchaseRail) {
    val decision = RailGate.check(rail)
    if (decision.allowed) return
    FsNoticeBar(message = decision.userMessage, tone = FsTone.Warn)
}
