package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.notify.QuietHours
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.data.clinical.ClinicalEventStore
import com.vellenex.app.data.support.MessageBadgeStore
import com.vellenex.app.data.support.MessageCategory
import com.vellenex.app.data.support.MessageFeedItem
import com.vellenex.app.data.support.buildMessageFeed
import com.vellenex.app.data.support.unreadMessageCount
import com.vellenex.app.data.support.NotificationStore
import com.vellenex.app.domain.AppMessage
import java.time.LocalTime

/**
 * Message center - device feeds plus merged real message categories.
 */
@Composable
fun MessageCenterScreen(onRoute: (String) -> Unit = {}) {
    val app = LocalLocator.current
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val messages = remember { mutableStateOf<List<AppMessage>>(emptyList()) }
    val activatedSubjectId = SubjectSession.currentId.collectAsState()
    val serviceNotices = NotificationStore.items.collectAsState()
    val serviceNoticesReachable = NotificationStore.reachable.collectAsState()
    val clinicalEvents = ClinicalEventStore.items.collectAsState()
    val clinicalReachable = ClinicalEventStore.reachable.collectAsState()
    val loadScope = rememberCoroutineScope()
    // Read ids are loaded from the store once, on first composition. Every later change has to
    // update both the store and this set, or the screen and the store drift apart until it is
    // reopened.
    val read = remember { mutableStateOf(app.messageStore.readIds()) }
    // "unread" is the default working view; "all" shows the history; the three remaining
    // chips filter by the issue category (action / device / service+clinical).
    val category = remember { mutableStateOf("unread") }

    LaunchedEffect(Unit) {
        // A failing store read gives an empty device list, so the feed still builds from service
        // and clinical rows instead of the screen failing.
        messages.value = runCatching { app.messageStore.all() }.getOrDefault(emptyList())
    }
    // Refresh the service notices and clinical events for the activated subject whenever it changes.
    LaunchedEffect(activatedSubjectId.value) {
        // Runs again whenever the activated subject changes, so both backend feeds follow the
        // current subject. The refreshes are launched in the screen's scope.
        NotificationStore.refresh(app.api, activatedSubjectId.value, loadScope)
        ClinicalEventStore.refresh(context, activatedSubjectId.value, loadScope)
    }

    // Device messages, service notices and clinical events are folded into one feed; the
    // counter below and the "未读" chip both count the unread rows of that merged feed.
    val local = messages.value
    val serviceList = serviceNotices.value
    val clinicalList = clinicalEvents.value
    // Keyed on the three source lists, so the merge reruns only when one of them changes.
    // Switching tabs or marking rows read reuses the same feed.
    val feed = remember(local, serviceList, clinicalList) { buildMessageFeed(local, serviceList, clinicalList) }
    // This is recomputed on every recomposition against the current read set. Tapping a row lowers
    // the count and the published badge straight away.
    val unread = unreadMessageCount(feed, read.value)
    // Badge = unread count of the merged feed (not the raw store length).
    LaunchedEffect(unread) { MessageBadgeStore.publish(unread) }

    // Keys here must match the first value of each pair in tabs. Any unmatched key, including
    // "all", falls through to the whole feed.
    val shown = when (category.value) {
        "unread" -> feed.filter { it.id !in read.value }
        "action" -> feed.filter { it.category == MessageCategory.Action }
        // Device rows always carry an id prefixed "dev:".
        "device" -> feed.filter { it.id.startsWith("dev:") }
        // Service + clinical lane: rows sourced from the notification and clinical-event stores.
        "service" -> feed.filter { it.id.startsWith("svc:") || it.id.startsWith("clin:") }
        else -> feed
    }
    // Whether the user's quiet-hours setting is on; each list row uses it to show a deferred label.
    val quietHoursEnabled = QuietHours.isFeatureEnabled(context)

    FsScaffold(hero = {
        FsHeroCard(true) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(text = "消息中心", style = FsTheme.type.serifTitle, color = FsTheme.colors.onBrandText)
                }
                FsStatusChip(text = "未读 " + unread, tone = if (unread == 0) FsTone.Neutral else FsTone.Jade)
            }
            Text(text = "服务通知与设备消息按时间合并 · 共 " + feed.size + " 条",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.85f), style = FsTheme.type.bodySm)
            // Rule copy describing the quiet-hours policy; real push delivery is not wired.
            Text(text = "规则说明：22:00–07:00 非 P0 本机延后；P0 / 紧急就医仍可达。真推送未接。",
                color = FsTheme.colors.onBrandText.copy(alpha = 0.72f), style = FsTheme.type.captionXs)
        }
    }) {
        // Each pair is a filter key and its chip label. The keys feed both the filter above and
        // the section title below.
        val tabs = listOf(
            "unread" to "未读",
            "action" to "需处理",
            "all" to "全部",
            "service" to "服务",
            "device" to "设备",
        )
        FsSegmentedTabs(tabs = tabs, selected = category.value, onSelected = { category.value = it })
        val sectionTitle = when (category.value) {
            "all" -> "全部消息"
            "unread" -> "未读消息"
            "action" -> "需处理 · 等你去办"
            "device" -> "设备消息"
            "service" -> "服务通知 · 含诊疗动态"
            else -> "全部消息"
        }
        // The trailing count is the size of the whole merged feed, not of the filtered slice.
        FsSectionCard(sectionTitle, trailing = { FsStatusChip(text = "共 " + feed.size + " 条", tone = FsTone.Neutral) }) {
            // The offline notice needs both backend feeds to be unreachable. If only one is
            // reachable and both lists are empty, the empty-feed wording below shows instead.
            if (!serviceNoticesReachable.value && !clinicalReachable.value) {
                // Neither backend feed is reachable. The section still shows device messages;
                // say so rather than leave it silently empty.
                Text(
                    text = "服务通知与诊疗动态未连到系统，联网后自动加载；设备消息不受影响。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            } else if (serviceNotices.value.isEmpty() && clinicalEvents.value.isEmpty()) {
                Text(
                    text = "暂无服务通知或诊疗动态；医生接诊、签署、审方、购药服务与随访确认会出现在这里。",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            // Top-right marks EVERY message of the merged timeline as read (全部标记已读),
            // independent of the active filter, not just the visible slice.
            if (unread > 0) {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                    Text(
                        text = "全部标记已读",
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.brand,
                        modifier = Modifier
                            .clip(RoundedCornerShape(FsTheme.shape.chip))
                            .clickable {
                                // Mark the whole merged timeline read (device + service + clinical).
                                val allIds = feed.map { it.id }.toSet()
                                // Persist first, then widen the in-memory set, because the set was
                                // only read once at start. For example, with 3 feed ids of which 1
                                // is read, the set ends up with all 3, unread becomes 0, and this
                                // link hides.
                                allIds.forEach { app.messageStore.markRead(it) }
                                read.value = read.value + allIds
                                toast("已在本机标记全部为已读；系统已读状态待接入")
                            }
                            .padding(horizontal = 8.dp, vertical = 4.dp),
                    )
                }
            }
            // Render an explanation rather than a blank list when nothing is shown.
            if (shown.isEmpty()) {
                // An empty feed gets the "no messages" wording. A non-empty feed filtered down to
                // nothing gets the switch-to-all hint.
                val emptyMsg = if (feed.isEmpty()) {
                    "暂无消息；设备操作结果、查找设备与错误提示会记录在这里，不生成虚构消息。"
                } else if (category.value == "unread") {
                    "没有未读消息；切换到「全部」查看历史消息。"
                } else {
                    "该分类暂无消息；切换到「全部」查看历史消息。"
                }
                Text(text = emptyMsg, color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs, modifier = Modifier.padding(top = 4.dp))
            } else {
                shown.forEach { m ->
                    val isUnread = m.id !in read.value
                    // Unread rows get a compact left dot + brand-tint indicator so unread is
                    // obvious (read rows stay neutral).
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (isUnread) FsTheme.colors.brandTint else Color.Transparent)
                            .clickable {
                                // The row turns read on screen before the store write and before
                                // any navigation. Rows without a route still get marked read.
                                read.value = read.value + m.id
                                app.messageStore.markRead(m.id)
                                // Deep-link merged real messages to a relevant page; rows with
                                // no route simply mark read on tap.
                                m.route?.let { onRoute(it) }
                            }
                            .padding(horizontal = if (isUnread) 10.dp else 2.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The dot and its spacer exist only for unread rows. Together with the
                        // wider 10.dp padding, they offset the row against the brand tint.
                        if (isUnread) {
                            Box(
                                modifier = Modifier
                                    .padding(top = 4.dp)
                                    .size(6.dp)
                                    .clip(CircleShape)
                                    .background(FsTheme.colors.brand),
                            )
                            Spacer(Modifier.width(8.dp))
                        }
                        // The deferred check uses the clock at composition time. Nothing here
                        // recomposes as time passes, so the label changes only on the next
                        // recomposition.
                        Column(Modifier.weight(1f)) {
                            // Quiet-hours delivery shape from the user's settings: whether this
                            // message would be delivered now or deferred.
                            val deferred = !QuietHours.shouldDeliver(
                                m.priority, LocalTime.now(), quietHoursEnabled,
                            )
                            // Title line; long titles ellipsize so they never overlap
                            // the status chip or timestamp.
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                // Action and trade rows carry their category as a visible badge.
                                if (m.category == MessageCategory.Action || m.category == MessageCategory.Trade) {
                                    FsStatusChip(
                                        text = m.category.label,
                                        tone = if (m.category == MessageCategory.Action) FsTone.Gold else FsTone.Info,
                                    )
                                    Spacer(Modifier.width(8.dp))
                                }
                                // Weight 1f lets the title take the leftover width, so the count
                                // chip and timestamp keep their size when the title wraps or
                                // ellipsizes.
                                Text(text = m.title, modifier = Modifier.weight(1f),
                                    color = FsTheme.colors.ink, maxLines = 2,
                                    overflow = TextOverflow.Ellipsis,
                                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                                // Collapsed repeats show a x N hint (omitted at 1).
                                if (m.count > 1) {
                                    Spacer(Modifier.width(8.dp))
                                    FsStatusChip(text = "×" + m.count, tone = FsTone.Neutral)
                                }
                                Spacer(Modifier.width(8.dp))
                                Text(text = m.timeLabel, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                            }
                            // Deferred messages are labelled inline; live ones stay unlabelled
                            // to keep the list quiet.
                            if (deferred) {
                                FsStatusChip(text = "静默期 · 延后提醒", tone = FsTone.Neutral,
                                    modifier = Modifier.padding(top = 4.dp))
                            }
                            // Body is capped to 2 lines with an ellipsis.
                            Text(text = m.body, maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.padding(top = 2.dp),
                                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                        }
                    }
                }
            }
            // The clear button appears only while device messages exist. Clearing empties the
            // store and the local list, but leaves read ids and backend rows untouched, so the
            // feed keeps service and clinical entries.
            if (messages.value.isNotEmpty()) {
                Spacer(Modifier.height(FsTheme.space.sm))
                // The list is reset in memory after clear(), because messages is only loaded from
                // the store once.
                FsButtonGhost(text = "清空本机消息", onClick = { app.messageStore.clear(); messages.value = emptyList(); toast("已清空本机消息；系统通知与已读记录保留") }, modifier = Modifier.fillMaxWidth())
                // Scope copy for the clear action plus the merge rule.
                Text(text = "仅保留最近 200 条；内容相同的连续消息自动合并（×N 为重复次数），记录不含健康记录与身份信息。点击消息即标记为已读（本机留存）。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                    modifier = Modifier.padding(top = 4.dp))
            }
            // Explains where service notices come from and that no fabricated messages are generated.
            Text(text = "服务通知由订单/服务/退款/预约/工单/安全报告的真实时间点生成；与设备消息按时间合并排序，不生成虚构消息。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}
