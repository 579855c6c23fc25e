package com.vellenex.app.data.support

import com.vellenex.app.api.ServiceNotificationDto
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.notify.QuietHours
import com.vellenex.app.data.clinical.ClinicalApi
import com.vellenex.app.domain.AppMessage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

// 消息中心：把三路消息归一为同一展示形态：
//   · 临床 Flow 事件（无 id/route）→ id="clin:<eventId>"、route=[clinicalRoute]
//   · 服务消息中心条目（有 id/refType）→ id="svc:<id>"、route=[routeOf]
//   · 设备本地消息（无 id）→ id="dev:<title>:<body>:<tsMs>"、route=null（不跳转）
// 三路合并后按时间倒序。

/**
 * Flow 事件类型 → 应去的路由（纯映射）。未知类型落到中心首页 app/clinical。
 *
 *  · plan.changed / plan_* → 当前方案（[R.planRoute]）
 *  · record_amended、encounter_*、exam_saved、outcome_reported、supplement_* → 问诊 app/clinical/consult
 *  · escalation_*、care_message → app/clinical/care
 *  · rx_reviewed、rx_priced → app/clinical/rx；rx_order_* → app/clinical/pharmacy
 */
private fun clinicalRoute(type: String): String = when (type) {
    "plan.changed", "plan_updated", "plan_change_acked", "plan_changed" -> R.planRoute()
    "record_amended" -> "app/clinical/consult"
    "rx_order_status", "rx_order_submitted" -> "app/clinical/pharmacy"
    "rx_reviewed", "rx_priced" -> "app/clinical/rx"
    "care_message",
    "escalation_opened", "escalation_resolved", "escalation_overdue" -> "app/clinical/care"
    "encounter_signed", "encounter_accepted",
    "outcome_reported", "exam_saved", "supplement_requested", "supplement_submitted" -> "app/clinical/consult"
    else -> "app/clinical"
}

/**
 * 三路消息合并：临床 Flow 事件 + 服务消息中心 + 设备本地消息，统一标题/时间/跳转路由、按时间倒序。
 *
 * @param deviceMessages 连续重复的设备消息会被折叠（合并为一条 count>1）。
 * @return 已按 atMillis 倒序的统一条目（纯函数）。
 */
fun buildMessageFeed(
    deviceMessages: List<AppMessage>,
    serviceItems: List<ServiceNotificationDto>,
    clinicalItems: List<ClinicalApi.RemoteEvent>,
): List<MessageFeedItem> {
    val items = ArrayList<MessageFeedItem>(deviceMessages.size + serviceItems.size + clinicalItems.size)

    // 临床 Flow：无 id/route，按 type 映射跳转。
    clinicalItems.forEach { ev ->
        items.add(MessageFeedItem(
            id = "clin:${ev.id}",
            title = ev.title,
            body = ev.body,
            timeLabel = fmtServiceTime(ev.createdAt),
            atMillis = serviceMillis(ev.createdAt),
            route = clinicalRoute(ev.type),
            category = categoryOfClinical(ev.type, ev.title, ev.body),
            priority = QuietHours.resolvePriority(ev.type, ev.title, ev.body),
        ))
    }

    // 服务消息中心：有 id/refType，按 refType 映射跳转。
    serviceItems.forEach { n ->
        val idSuffix = n.id.ifBlank { "${n.kind}:${n.at}:${n.title}" }
        // A blank id falls back to kind, time and title, so two such items sharing all three get
        // the same id.
        items.add(MessageFeedItem(
            id = "svc:$idSuffix",
            title = n.title,
            body = n.body,
            timeLabel = fmtServiceTime(n.at),
            atMillis = serviceMillis(n.at),
            route = NotificationStore.routeOf(n.refType),
            category = categoryOfService(n.title, n.body),
            priority = QuietHours.resolvePriority(n.kind, n.title, n.body),
        ))
    }

    // 设备本地消息：无 id → id= title:body:tsMs（同内容不同时刻仍区分），无跳转（route 默认 null）。
    // 先折叠连续重复（合并为一条 count>1），折叠同时避免 id 重复。
    groupDeviceMessages(deviceMessages).forEach { g ->
        items.add(MessageFeedItem(
            id = "dev:${g.title}:${g.body}:${g.latestMillis}",
            title = g.title,
            body = g.body,
            timeLabel = fmtMillis(g.latestMillis),
            atMillis = g.latestMillis,
            count = g.count,
            category = MessageCategory.Device,
            priority = QuietHours.resolvePriority("device", g.title, g.body),
        ))
    }

    // The sort is stable, so equal times keep insertion order (clinical, then service, then
    // device); items whose time failed to parse have atMillis 0 and sink to the end.
    return items.sortedByDescending { it.atMillis }
}

/** 未读数：feed 中不在已读集内的条数（纯函数）。 */
fun unreadMessageCount(feed: List<MessageFeedItem>, readIds: Set<String>): Int =
    feed.count { it.id !in readIds }

/** 相邻且标题、正文都相同的设备消息折叠为一组。 */
private fun groupDeviceMessages(list: List<AppMessage>): List<DeviceGroup> {
    val grouped = mutableListOf<DeviceGroup>()
    list.forEach { m ->
        val last = grouped.lastOrNull()
        // Only neighbours merge: A, B, A stays three groups, and an empty list gives no groups.
        if (last != null && last.title == m.title && last.body == m.body) {
            // copy keeps the first member's time, so latestMillis is the time of the group's first
            // message in list order; messages at 300, 200, 100 with the same text give count 3 and
            // latestMillis 300.
            grouped[grouped.lastIndex] = last.copy(count = last.count + 1)
        } else {
            grouped.add(DeviceGroup(m.title, m.body, 1, m.atMillis))
        }
    }
    return grouped
}

// 时间解析/格式化（容错：按系统时区；解析失败回退截断原串、毫秒 0，不抛）。
private fun fmtServiceTime(iso: String): String =
    runCatching {
        // When parsing fails, the first 16 characters of the raw string are shown with T turned
        // into a space, so an ISO value still reads as date and minute.
        Instant.parse(iso).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))
    }.getOrElse { iso.take(16).replace("T", " ") }

private fun fmtMillis(millis: Long): String =
    Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("MM-dd HH:mm"))

/**
 * An unparsable time becomes 0 and never throws, which places the item last in the feed.
 */
private fun serviceMillis(iso: String): Long =
    runCatching { Instant.parse(iso).toEpochMilli() }.getOrDefault(0L)

/** 临床 Flow 事件分类（Action/Progress）。 */
private fun categoryOfClinical(type: String, title: String, body: String): MessageCategory {
    // Title and body are joined with no separator, so a keyword can match across the boundary
    // between them.
    val text = title + body
    return when {
        // 任务/待办：需要本人处理的处置/决策/审核
        type.startsWith("plan_") || type.startsWith("plan.") -> MessageCategory.Action
        // Checks run top to bottom, so these type rules win over any keyword in the text.
        type == "care_message" -> MessageCategory.Action
        type == "supplement_requested" -> MessageCategory.Action
        type == "supplement_submitted" -> MessageCategory.Progress
        type.startsWith("escalation_") -> MessageCategory.Action
        // An rx_reviewed event without these words falls through to the generic keyword check
        // below, not straight to Progress.
        type == "rx_reviewed" && listOf("退回", "待补", "需", "待处理").any(text::contains) -> MessageCategory.Action
        // 诊疗/就诊推进：就诊接诊/签发、纠错等
        type == "record_amended" && text.contains("更正") -> MessageCategory.Progress
        type == "encounter_accepted" || type == "encounter_signed" -> MessageCategory.Progress
        // 其余含待支付/待处理/请补/需补字样的归任务，否则归进展
        listOf("待支付", "待处理", "请补", "需补").any(text::contains) -> MessageCategory.Action
        else -> MessageCategory.Progress
    }
}

/** 服务消息中心条目分类（交易/任务/健康/进展）。 */
private fun categoryOfService(title: String, body: String): MessageCategory {
    // Trade is tested first, so text holding both "订单" and "异常" is Trade, not Action.
    val text = title + body
    return when {
        // 交易（物流/开票/订单等）
        listOf("退款", "待支付", "待收货", "物流", "订单", "发票").any(text::contains) -> MessageCategory.Trade
        // 任务/待办：要你动手的（待补/待处理/异常）
        listOf("待补", "待处理", "退回", "异常", "请补").any(text::contains) -> MessageCategory.Action
        // 健康：随访/睡眠/测量/方案提醒
        listOf("随访", "睡眠", "测量", "方案").any(text::contains) -> MessageCategory.Health
        // 其余归进展
        else -> MessageCategory.Progress
    }
}
