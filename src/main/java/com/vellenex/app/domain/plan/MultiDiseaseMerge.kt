package com.vellenex.app.domain.plan

/**
 * 多病种并行体检 · 重叠去重。
 *
 * 当用户同时启用多个病种时，各病种的筛查条目可能带有相同的 taskId：
 * 同一 taskId 只保留一条，minutes 取其中最大值，不累加。
 *
 * 本工具是**纯函数**，无状态。
 */
object MultiDiseaseMerge {

    /** 合并前的"筛查条目"摘要。 */
    data class Entry(
        val taskId: String,
        val diseaseKey: String,
        val minutes: Int,
    )

    /**
     * @param entries 多病种叠加的筛查条目（可能重复 taskId）
     * @return 合并前后的条目数与 minutes 总量
     */
    fun merge(entries: List<Entry>): Result {
        /**
         * Counts duplicates once per entry. For example, task A at 10 and 15 minutes plus task B
         * at 5 gives 30 before, 20 after and 10 saved.
         */
        val beforeMinutes = entries.sumOf { it.minutes }
        val grouped = entries.groupBy { it.taskId }
        val mergedMinutesByTaskId = grouped.mapValues { (_, list) ->
            // 同 task 取最大 minutes —— 不累加，避免同一 Quest 被多病种重复计时。
            list.maxOf { it.minutes }
        }
        /**
         * Sums one maximum per taskId. Empty input gives zero counts and zero minutes.
         */
        val afterMinutes = mergedMinutesByTaskId.values.sum()
        return Result(
            beforeCount = entries.size,
            afterCount = mergedMinutesByTaskId.size,
            beforeMinutes = beforeMinutes,
            afterMinutes = afterMinutes,
        )
    }

    /** merge 结果 —— 描述前后规模变化。 */
    data class Result(
        val beforeCount: Int,
        val afterCount: Int,
        val beforeMinutes: Int,
        val afterMinutes: Int,
    ) {
        /**
         * Clamped because, with negative minutes, the per-task maximum can exceed the raw sum.
         */
        val savedMinutes: Int get() = (beforeMinutes - afterMinutes).coerceAtLeast(0)
    }
}
