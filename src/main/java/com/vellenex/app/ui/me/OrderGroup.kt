package com.vellenex.app.ui.me

import com.vellenex.app.data.journey.JourneyOrder
import com.vellenex.app.data.model.SubOrder

/**
 * 一笔「展示分组」：可带一个 [parent] 父单，下挂若干子订单 [subs]；
 * 顶部标题 / 合计 / 时间优先取父单，缺失时由子订单兜底。
 */
internal data class OrderGroup(
    val key: String,
    val parent: JourneyOrder?,
    val subs: List<SubOrder>,
) {
    /** 共享标题：优先父单的 packageName，否则取子单 title 首段。 */
    val title: String
        get() = parent?.packageName?.takeIf { it.isNotBlank() }
            ?: subs.firstOrNull()?.title?.substringBefore(" · ")?.takeIf { it.isNotBlank() }
            ?: "订单"

    /** 顶行合计：父单应付合计；子单求和兜底。 */
    val totalFen: Int
        get() = parent?.totalFen?.takeIf { it > 0 } ?: subs.sumOf { it.amountFen }

    /** 顶行时间：父单创建时刻；子单最晚创建时刻兜底。 */
    val createdAtMillis: Long
        get() = parent?.createdAtMillis?.takeIf { it > 0L } ?: subs.maxOfOrNull { it.createdAtMillis } ?: 0L
}
