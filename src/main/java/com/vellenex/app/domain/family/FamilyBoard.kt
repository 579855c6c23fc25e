/*
 * Sums each member's daily must-do counts into one household Summary, then renders that Summary as
 * a single status line. summarize feeds line, and line reads only the Summary.
 */
package com.vellenex.app.domain.family

/**
 * 给全家必做任务一行汇总文案。
 * 纯函数无 Android 依赖。
 */
object FamilyBoard {

    // 某一名家庭成员当天的必做完成统计。
    data class Member(val name: String, val total: Int, val done: Int, val nextTitle: String?)
    // 全员汇总 + 提示的「下一件」。
    data class Summary(val activeMembers: Int, val total: Int, val done: Int, val nextOwner: String?, val nextTitle: String?)

    // 把每名成员的必做项 + 完成项，汇总成一屏。
    fun summarize(list: List<Member>): Summary {
        /**
         * Members with total 0 are dropped, so they count neither as participants nor toward the
         * totals.
         */
        val active = list.filter { it.total > 0 }
        // 下一件：按输入顺序找第一个还没做完的成员。
        val next = active.firstOrNull { it.done < it.total }
        return Summary(active.size, active.sumOf { it.total }, active.sumOf { it.done }, next?.name, next?.nextTitle)
    }

    // 汇总面板的一句话。
    fun line(s: Summary): String = when {
        s.total == 0 -> "今天暂无全家必做任务"
        // This check comes after the zero-total case, so an empty list never reads as all done.
        s.done >= s.total -> "今天的必做已全部完成"
        s.nextOwner != null -> "${s.activeMembers} 人参与 · ${s.done}/${s.total} 项 · 下一件：${s.nextOwner}「${s.nextTitle ?: "待办"}」"
        else -> "${s.activeMembers} 人参与 · ${s.done}/${s.total} 项"
    }
}
