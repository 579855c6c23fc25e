package com.vellenex.app.domain.theory

/**
 * The prescription stage vocabulary and the stage string → stage index mapping. It is a thin view over
 * [SteadyPrescriptionRegistry.RxStage]: the labels come from there, and this file maps a stage string onto a stage index
 * and answers a few questions about it.
 */
object SteadyStages {

    /** Display labels in order. */
    val labels: List<String> = SteadyPrescriptionRegistry.RxStage.entries.map { it.label }

    /** The stage entry a [stage] string names, or null when unmatched. */
    fun rxStageOf(stage: String?): SteadyPrescriptionRegistry.RxStage? =
        indexOf(stage).takeIf { it >= 0 }?.let { SteadyPrescriptionRegistry.RxStage.entries[it] }

    /** 0-based stage index, or -1 when unmatched. Tries the exact label, then a contained label, then keywords. */
    fun indexOf(stage: String?): Int {
        // Null and blank input both resolve to -1.
        val s = (stage ?: "").trim()
        if (s.isEmpty()) return -1
        // Exact labels are tried before containment so that a label which contains another label
        // matches itself, not the shorter one.
        SteadyPrescriptionRegistry.RxStage.entries.forEachIndexed { i, st -> if (s == st.label) return i }
        // When several labels are contained, the earliest entry wins.
        SteadyPrescriptionRegistry.RxStage.entries.forEachIndexed { i, st -> if (s.contains(st.label)) return i }
        return when {
            s.contains("目标") || s.contains("授权") || s.contains("待支付") || s.contains("资料")
                || s.contains("认领") || s.contains("知情") -> 0
            s.contains("基线") || s.contains("设备") || s.contains("采集") -> 1
            // `&&` binds tighter than `||`, so the "调整" exclusion applies only to "执行". A string
            // containing "启动" and "调整" still maps to 2.
            s.contains("启动") || s.contains("干预") || s.contains("护理") || s.contains("执行") && !s.contains("调整") -> 2
            s.contains("调整") -> 3
            // "复盘" counts only as an exact match, not as a substring.
            s.contains("维持") || s == "复盘" -> 4
            s.contains("完成") || s.contains("结束") -> 5
            else -> -1
        }
    }

    /** Canonical label for [stage], or [stage] unchanged when unmatched (empty when null). */
    fun normalize(stage: String?): String =
        indexOf(stage).takeIf { it >= 0 }?.let { labels[it] } ?: stage ?: ""

    /** True iff the resolved canonical stage equals [name] (a [labels] value). */
    fun isOn(current: String?, name: String): Boolean {
        val i = indexOf(current)
        return i >= 0 && labels[i] == name
    }

    /** Daily-action count required for today's adherence, by stage index. */
    fun maxDailyRequired(stageIndex: Int): Int = when (stageIndex) {
        0 -> 1
        1, 2 -> 2
        // The else branch also covers -1 and any index above 4.
        3, 4 -> 3
        else -> 1
    }

    /** True when optional daily-action CTAs are allowed (stage indexes 3 and 4). */
    fun optionalUnlocked(stageIndex: Int): Boolean = stageIndex == 3 || stageIndex == 4
}
