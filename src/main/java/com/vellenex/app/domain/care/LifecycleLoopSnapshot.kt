/*
 * Derives display counters from a resolved snapshot; every value is recomputed from completed and
 * current on each read.
 */
package com.vellenex.app.domain.care

/**
 * [LifecycleLoop.resolve] 的纯输出。
 *  - `completed`：有信号点亮的步骤；
 *  - `current`：第一个未满足信号的步骤；若全满则停在 [LifecycleStep.LONGTERM]；
 *  - `nextCta`：CTA 文案，按 `current` 锁定。
 */
data class LifecycleLoopSnapshot(
    val completed: Set<LifecycleStep>,
    val current: LifecycleStep,
    val nextCta: String,
) {
    val currentIndex: Int get() = current.index
    val doneCount: Int get() = completed.size.coerceAtMost(LifecycleStep.all.size)
    val total: Int get() = LifecycleStep.all.size
    /**
     * The step number is one-based: a current index of 0 shows as 1/total.
     */
    val progressLabel: String get() = "循环 ${current.index + 1}/$total · ${current.title}"
}
