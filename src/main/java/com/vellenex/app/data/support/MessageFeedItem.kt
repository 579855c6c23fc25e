package com.vellenex.app.data.support

import com.vellenex.app.core.notify.QuietHours

/**
 * 一条消息卡片（合并后）。`count` 为合并的同类事件数；`route` 为可选的跳转目标。
 *
 * [category] / [priority] 供消息中心按分类过滤与排序。
 */
data class MessageFeedItem(
    val id: String,
    val title: String,
    val body: String,
    val timeLabel: String,
    val atMillis: Long,
    val route: String? = null,
    val count: Int = 1,
    val category: MessageCategory = MessageCategory.Progress,
    val priority: QuietHours.Priority = QuietHours.Priority.NonP0,
)
