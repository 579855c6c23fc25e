/*
 * Builds and shows a short, newest-first timeline of one subject's health and service activity
 * taken from a JourneyState. meHealthTimelineRecords turns evidence, executions, review intents,
 * orders and sub-orders into MeHealthTimelineRecord entries, and two access flags decide which of
 * these groups are read. The composable caches that list, narrows it with a chip selection held in
 * local state, and draws each record as a row whose click passes the record's route to onNavigate.
 * Evidence times are parsed from text by parseTimelineMillis, while the other sources already
 * carry epoch milliseconds. Records with no usable time are left out because both the ordering and
 * the trailing time label depend on atMillis.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyOrderStatus
import com.vellenex.app.data.journey.JourneyState
import com.vellenex.app.data.model.EvidenceSource
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.data.model.FulfillmentStatus
import com.vellenex.app.data.model.RefundStatus

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Collects records from every permitted source, then sorts the whole list by atMillis and cuts it
 * to six. For example, five evidence items, three actions and two orders give ten records, and
 * only the six newest of those ten remain. An access flag set to false leaves its groups out
 * entirely.
 */
internal fun meHealthTimelineRecords(
    journey: JourneyState,
    subjectId: String,
    healthAccess: Boolean,
    transactionAccess: Boolean,
    payerOrderIds: Set<String> = emptySet(),
): List<MeHealthTimelineRecord> = buildList {
    if (healthAccess) {
        // Tasks are indexed by id so each execution can look up its title; only this subject's
        // tasks are indexed, so an execution pointing at another subject's task gets the generic
        // title.
        val tasksById = journey.tasks
            .filter { it.subjectId == subjectId }
            .associateBy { it.id }
        // Evidence whose status is Unknown never reaches the timeline, so the Unknown status label
        // is not shown here.
        journey.evidence
            .filter { it.subjectId == subjectId && it.status != EvidenceStatus.Unknown }
            .forEach { evidence ->
                // Fall back to the update time when the event time is missing or unparseable.
                val atMillis = evidence.eventTime.parseTimelineMillis()
                    ?: evidence.updatedAt.parseTimelineMillis()
                    ?: return@forEach
                add(
                    MeHealthTimelineRecord(
                        kind = "证据",
                        title = evidence.label,
                        detail = "${evidence.source.label} · ${evidence.status.label}",
                        atMillis = atMillis,
                        route = "app/data/records",
                    ),
                )
            }
        // createdAtMillis is preferred over atMillis, and a value of zero or below counts as
        // missing; an execution with neither value positive is skipped.
        journey.executions
            .filter { it.subjectId == subjectId }
            .forEach { record ->
                val atMillis = record.createdAtMillis.takeIf { it > 0L }
                    ?: record.atMillis.takeIf { it > 0L }
                    ?: return@forEach
                val task = tasksById[record.taskId]
                // The checks run in order, so a reversal is labelled as such even when done is
                // true, and the retro marker appears only on completed records.
                val status = when {
                    record.operationType == "reversal" -> "已撤销行动记录"
                    record.done -> "本人记录完成${if (record.retro) " · 补记" else ""}"
                    else -> "本人记录跳过${record.reason?.let { " · $it" }.orEmpty()}"
                }
                add(
                    MeHealthTimelineRecord(
                        kind = "行动",
                        title = task?.title ?: "行动记录",
                        detail = status,
                        atMillis = atMillis,
                        route = "app/execution",
                    ),
                )
            }
        // Review intents need a positive createdAtMillis and are stored with their own kind; the
        // section's action filter shows them together with actions.
        journey.reviewIntents
            .filter { it.subjectId == subjectId && it.createdAtMillis > 0L }
            .forEach { intent ->
                add(
                    MeHealthTimelineRecord(
                        kind = "复盘",
                        title = intent.optionLabel.ifBlank { "本人提交复盘" },
                        detail = "阶段反馈已记录",
                        atMillis = intent.createdAtMillis,
                        route = "app/review",
                    ),
                )
            }
    }
    if (transactionAccess) {
        // Inside this block an order is kept when it belongs to the subject or when its id is in
        // payerOrderIds, and it must have a positive createdAtMillis to be listed.
        journey.orders
            .filter { (transactionAccess && it.subjectId == subjectId) || it.id in payerOrderIds }
            .filter { it.createdAtMillis > 0L }
            .forEach { order ->
                val statusLabel = when (order.status) {
                    JourneyOrderStatus.AwaitingPayment -> "待支付"
                    JourneyOrderStatus.Paid -> "已支付"
                    JourneyOrderStatus.Cancelled -> "已取消"
                    JourneyOrderStatus.Unknown -> "状态待确认"
                }
                add(
                    MeHealthTimelineRecord(
                        kind = "服务",
                        title = order.packageName.ifBlank { "医养服务申请" },
                        detail = "当前状态：$statusLabel",
                        atMillis = order.updatedAtMillis.takeIf { it > 0L } ?: order.createdAtMillis,
                        route = "app/orders",
                    ),
                )
            }
        // Sub-orders are matched to payerOrderIds through their parent orderId, not their own id.
        journey.subOrders
            .filter { (transactionAccess && it.subjectId == subjectId) || it.orderId in payerOrderIds }
            .filter { it.createdAtMillis > 0L }
            .forEach { subOrder ->
                val status = when (subOrder.refundStatus) {
                    RefundStatus.Applied -> "退款处理中"
                    RefundStatus.Partial -> "部分退款"
                    RefundStatus.Done -> "退款完成"
                    RefundStatus.Unknown -> "退款状态待确认"
                    // A refund status other than None takes precedence, so the fulfilment state is
                    // shown only when no refund is recorded.
                    RefundStatus.None -> when (subOrder.fulfillmentStatus) {
                        FulfillmentStatus.Pending -> "待履约"
                        FulfillmentStatus.Shipped -> "运输中"
                        FulfillmentStatus.Delivered -> "已签收"
                        FulfillmentStatus.Activated -> "服务已启动"
                        FulfillmentStatus.Unknown -> "履约状态待确认"
                    }
                }
                add(
                    MeHealthTimelineRecord(
                        kind = "服务",
                        title = subOrder.title.ifBlank { "服务履约" },
                        detail = "${subOrder.seller} · 当前状态：$status",
                        atMillis = subOrder.createdAtMillis,
                        route = "app/orders",
                    ),
                )
            }
    }
}.sortedByDescending { it.atMillis }.take(6) // newest six records only

@Composable
internal fun MeHealthTimelineSection(
    title: String = "我的健康时间轴",
    journey: JourneyState,
    subjectId: String,
    healthAccess: Boolean,
    transactionAccess: Boolean,
    payerOrderIds: Set<String> = emptySet(),
    onNavigate: (String) -> Unit,
) {
    // The record list is rebuilt only when one of these inputs changes, not when the chip
    // selection changes.
    val records = remember(journey, subjectId, healthAccess, transactionAccess, payerOrderIds) {
        meHealthTimelineRecords(journey, subjectId, healthAccess, transactionAccess, payerOrderIds)
    }
    // Keyed on subjectId, so switching subjects resets the filter to the all chip.
    var selected by remember(subjectId) { mutableStateOf("全部") }
    // Filtering happens after the cut to six, so a chip can show fewer records than exist for that
    // kind, or none at all.
    val visibleRecords = records.filter { record ->
        when (selected) {
            "服务" -> record.kind == "服务"
            "证据" -> record.kind == "证据"
            // Review records are grouped under the action filter.
            "行动" -> record.kind == "行动" || record.kind == "复盘"
            else -> true
        }
    }
    FsSectionCard(
        title = title,
        action = {
            FsChip(
                text = "查看全部 ›",
                tone = FsTone.Info,
                onClick = { onNavigate("app/data/records") },
                compact = true,
            )
        },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            listOf("全部", "证据", "行动", "服务").forEach { label ->
                FsChip(
                    text = label,
                    tone = if (selected == label) FsTone.Jade else FsTone.Neutral,
                    onClick = { selected = label },
                    compact = true,
                )
            }
        }
        if (visibleRecords.isEmpty()) {
            Text(
                text = when {
                    // These checks run in order: missing both grants is reported first, then a
                    // missing transaction grant when the service chip is selected, and any other
                    // empty case gets the no-timestamped-records text.
                    !healthAccess && !transactionAccess -> "健康与服务记录需获得相应授权后查看。"
                    selected == "服务" && !transactionAccess -> "服务记录需取得家庭交易授权后查看。"
                    else -> "该类型暂无带时间戳的记录。"
                },
                color = FsTheme.colors.inkA(0.52f),
                style = FsTheme.type.captionXs,
            )
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                visibleRecords.forEach { record ->
                    FsListRow(
                        title = record.title,
                        subtitle = "${record.kind} · ${record.detail}",
                        showDivider = true,
                        trailing = {
                            Text(
                                text = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(record.atMillis)),
                                color = FsTheme.colors.inkA(0.42f),
                                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                            )
                        },
                        onClick = { onNavigate(record.route) },
                    )
                }
            }
        }
    }
}

private val EvidenceSource.label: String
    get() = when (this) {
        EvidenceSource.Device -> "设备"
        EvidenceSource.SelfReported -> "本人自述"
        EvidenceSource.Report -> "本人授权报告"
        EvidenceSource.Professional -> "专业资料"
    }

private val com.vellenex.app.data.model.EvidenceStatus.label: String
    get() = when (this) {
        com.vellenex.app.data.model.EvidenceStatus.Available -> "已记录"
        com.vellenex.app.data.model.EvidenceStatus.Unknown -> "待补证"
        com.vellenex.app.data.model.EvidenceStatus.Declined -> "本人暂不补充"
        com.vellenex.app.data.model.EvidenceStatus.Unavailable -> "暂不可用"
    }

/**
 * Returns null for null or blank text; otherwise it tries each pattern in turn and keeps the first
 * result that is not null. Text holding only a date fails the two longer patterns, because
 * SimpleDateFormat.parse throws when the time part is missing, and then matches the plain date
 * pattern at midnight local time.
 */
private fun String?.parseTimelineMillis(): Long? {
    val text = this?.trim().orEmpty()
    if (text.isBlank()) return null
    val patterns = listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")
    return patterns.firstNotNullOfOrNull { pattern ->
        runCatching {
            // runCatching turns a ParseException into null, so the next pattern is tried instead
            // of the failure reaching the caller.
            SimpleDateFormat(pattern, Locale.CHINA).parse(text)?.time
        }.getOrNull()
    }
}
