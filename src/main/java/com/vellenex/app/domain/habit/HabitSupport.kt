/*
 * Holds a fixed list of common support barriers, each with advice text and a downgrade flag. It
 * looks them up by exact label through a map built from that list.
 */
package com.vellenex.app.domain.habit

/**
 * 典型支持缺口 → 支持建议。
 * 纯建议映射；纯函数无 Android 依赖便于测试。
 */
object HabitSupport {
    /**
     * advice=「怎么降级/谁来提醒/如何补」；canDowngrade=是否可降级。
     */
    data class Barrier(val label: String, val advice: String, val canDowngrade: Boolean)

    /** 全部缺口及其支持建议。 */
    val ALL: List<Barrier> = listOf(
        Barrier(
            label = "时间不够",
            advice = "明天先把这一件缩到最小版（约 2 分钟），只求完成一次；做成之后再加量。",
            canDowngrade = true,
        ),
        Barrier(
            label = "忘了",
            advice = "把它绑在一个固定生活事件上（起床 / 早餐后 / 睡前）；家人提醒优先于系统提醒。",
            canDowngrade = true,
        ),
        Barrier(
            label = "不舒服",
            advice = "先处理不适，今天的任务可以停；出现就医提醒请立即就医。",
            canDowngrade = false,
        ),
        Barrier(
            label = "物品未到",
            advice = "到货后自动解锁；未到货不计为未完成。",
            canDowngrade = false,
        ),
        Barrier(
            label = "设备不可用",
            advice = "改用自报记录，设备原因不计为未完成；恢复后再补设备记录。",
            canDowngrade = false,
        ),
        Barrier(
            label = "数据缺失",
            advice = "先补一条数据即可，判定仍是「资料还不够」，不提前下结论。",
            canDowngrade = false,
        ),
    )

    /** 按缺口标签取支持建议；未知返回 null。 */
    fun of(label: String?): Barrier? = label?.let { MAP[it] }

    /**
     * Built from ALL once when the object initializes. Labels must match exactly, and a repeated
     * label would keep only its last entry.
     */
    private val MAP = ALL.associateBy { it.label }
}
