/*
 * Builds a plan for cutting a list of items' total daily-average minutes down to a limit, and
 * returns the steps and notes without changing the input list. plan runs three stages in a fixed
 * order, and each stage acts only while the running total is still over the limit: it removes
 * optional non-medical items, then lowers weekly frequency, then suggests moving some items to
 * another time. dailyMinutes is the single measure behind every total. frequencyPerWeek turns
 * free-form frequency text into a weekly count.
 */
package com.vellenex.app.domain.plan

/**
 * 24h 负荷可执行下限与可回退降级。
 * 纯函数：只给出降级步骤与说明，**不写入**计划。
 */
object BurdenDegrade {
    data class Item(
        val id: String,
        val title: String,
        val minutes: Int,
        val required: Boolean,
        /** 医疗条目：不会被去掉，也不参与降频。 */
        val medical: Boolean = false,
        /** 每周执行次数（每天=7；可 <7 → 降频）。 */
        val frequencyPerWeek: Int = 7,
        /** 执行时段（如 "morning" / "any"）。 */
        val timeWindow: String = "any",
    )

    enum class Kind(val label: String) {
        ReduceItems("减条目"),
        LowerFrequency("降频次"),
        ShiftTiming("改时机"),
    }

    /**
     * deltaMinutes is negative for removals and frequency cuts, and is 0 for ShiftTiming.
     */
    data class Step(val kind: Kind, val detail: String, val deltaMinutes: Int)

    data class Result(
        val beforeMinutes: Int,
        val afterMinutes: Int,
        val steps: List<Step>,
        val keptIds: List<String>,
        val notes: List<String>,
    )

    private fun planTotal(items: List<Item>): Int =
        items.sumOf { dailyMinutes(it) }

    /**
     * 解析频次文本到「每周次数」。
     *
     * 规则：
     * 1. 空文本 → 每周 7 次。
     * 2. 隔日 / 隔天 → 每周 3 次。
     * 3. 文本含「每周」/「次/周」→ 取第一个数字为次数（1..7 clamp，无数字按 1）。
     * 4. 其他 → 每周 7 次。
     */
    fun frequencyPerWeek(text: String?): Int {
        val raw = text?.trim().orEmpty()
        if (raw.isEmpty()) return 7
        if ("隔日" in raw || "隔天" in raw) return 3
        if ("每周" in raw || "次/周" in raw || "次／周" in raw) {
            // Only the first digit character is read, so "每周10次" yields 1. When there is no digit,
            // n is 0, which coerceIn then raises to 1.
            val n = raw.firstOrNull { it.isDigit() }?.digitToIntOrNull() ?: 0
            return n.coerceIn(1, 7)
        }
        return 7
    }

    /**
     * 日均执行分钟（向上取整）= ceil(minutes * frequencyPerWeek / 7)。
     *
     * 例：每天 × 20 分钟 → 20 日均；隔日 × 20 分钟 → 9 日均。
     */
    fun dailyMinutes(item: Item): Int {
        val freq = item.frequencyPerWeek.coerceIn(0, 7)
        val weeklyMinutes = item.minutes.coerceAtLeast(0) * freq
        // For a non-negative value, (w + 6) / 7 is integer ceiling division. For example, 20
        // minutes every other day gives 20 × 3 = 60, and (60 + 6) / 7 = 9.
        return ((weeklyMinutes + 6) / 7)
    }

    fun plan(items: List<Item>, limitMinutes: Int): Result {
        val limit = limitMinutes.coerceAtLeast(0)
        val working = items.toMutableList()
        val steps = mutableListOf<Step>()
        val notes = mutableListOf<String>()

        val before = planTotal(working)

        // 1) 减条目：仅可选 & 非medical，按日均耗时由高到低（同耗时按 id）去掉，直到不超限。
        val removable = working.filter { !it.required && !it.medical }
            .sortedWith(compareByDescending<Item> { dailyMinutes(it) }.thenBy { it.id })
        // The limit is checked before each removal, so the loop stops as soon as the total fits.
        for (it in removable) {
            if (planTotal(working) <= limit) break
            working.remove(it)
            steps += Step(Kind.ReduceItems, "去掉可选「${it.title}」（约 ${dailyMinutes(it)} 分钟）", -dailyMinutes(it))
        }

        // 2) 降频次：非medical 且每周多于 2 次的条目（按 id 升序），直到不超限。
        if (planTotal(working) > limit) {
            // The indices are gathered after the removals. Step 2 only replaces items in place, so
            // these positions stay valid.
            val lowerable = working.indices.filter {
                !working[it].medical && working[it].frequencyPerWeek > 2
            }.sortedBy { working[it].id }
            for (i in lowerable) {
                if (planTotal(working) <= limit) break
                val it = working[i]
                // For 20 minutes, daily (7) becomes 3, which is 20 → 9, and 3 per week becomes 2,
                // which is 9 → 6.
                val nextFreq = if (it.frequencyPerWeek >= 7) 3 else 2  // 每天→每周3；其余→每周2
                // This before shadows the plan total only inside the loop, and Result still
                // receives the outer total.
                val before = BurdenDegrade.dailyMinutes(it)
                working[i] = it.copy(frequencyPerWeek = nextFreq)
                val after = BurdenDegrade.dailyMinutes(working[i])
                // A step is recorded only when daily minutes actually drop. A 0-minute item yields
                // no step, even though its frequency is still changed.
                if (after < before) {
                    steps += Step(Kind.LowerFrequency, "「${it.title}」按每周 $nextFreq 次执行（原 $before → $after 分钟/日）", after - before)
                }
            }
        }

        // 3) 改时机：仍超限时，建议把非medical、非早晨时段的条目（最多列两项）移到低负担时段。
        if (planTotal(working) > limit) {
            // This is only a suggestion and does not change working, so after is unaffected.
            val shifted = working.filter { !it.medical && it.timeWindow != "morning" }
            if (shifted.isNotEmpty()) {
                steps += Step(Kind.ShiftTiming, "把「${shifted.take(2).joinToString("、") { it.title }}」移到日间/晚间低负担时段，不改剂量与频次", 0)
            }
        }

        val after = planTotal(working)

        // Medical items are never removed or lowered, so this count matches the input.
        val healthCount = working.count { it.medical }
        if (healthCount > 0) notes += "医疗条目 $healthCount 项不参与降级：处方、用药与检查须医师/药师复核，平台不删改。"
        if (after > limit) {
            notes += "调整后仍超限约 ${after - limit} 分钟：建议复盘阶段目标或请专业人员评估，不压缩医学必需内容。"
        }

        val keptIds = working.map { it.id }

        return Result(before, after, steps, keptIds, notes)
    }
}
