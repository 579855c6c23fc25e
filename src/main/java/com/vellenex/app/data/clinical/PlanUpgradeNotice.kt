package com.vellenex.app.data.clinical

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Patient-facing one-shot notice shown after self-assigned plans were upgraded to
 * physician-confirmed ones; [consume] clears it once shown.
 */
object PlanUpgradeNotice {
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    fun offer(upgradedPathways: Int) {
        // A zero or negative count leaves any pending message untouched.
        if (upgradedPathways <= 0) return
        // A later offer replaces an unconsumed message rather than adding to its count.
        _message.value = "医生已确认的医嘱已生效（$upgradedPathways 条）。今日笺「医嘱执行」已更新；用药请按确认键记录，不可改剂量。"
    }

    fun consume() {
        _message.value = null
    }
}
