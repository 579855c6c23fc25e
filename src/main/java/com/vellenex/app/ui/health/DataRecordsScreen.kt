/*
 * Builds a Compose screen that gathers one subject's device samples, evidence items, action and
 * review history, and service orders into one timeline that can be filtered. It reads the current
 * subject id from SubjectSession, metric lists and the selected mac from the locator, and journey
 * state from JourneyStore. Each list is derived in a remember block keyed on its inputs, narrowed
 * to the subject, sorted newest first and capped at 60. Two chip rows hold the section and
 * evidence-source choices, and these decide which cards render. Private helpers turn status enums
 * into labels and draw rows, with DataTimelineRecord as the shared row shape for actions and
 * orders.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmpty
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.JourneyOrderStatus
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.model.EvidenceStatus
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Every tap on this screen leaves through onNavigate with a route string. No navigation happens
 * here directly.
 */
@Composable
fun DataRecordsScreen(onNavigate: (String) -> Unit) {
    val subjectId by SubjectSession.currentId.collectAsState()
    // If the id matches no profile, the first profile is used. Only its name is read, in the
    // caption under the chips.
    val profile = SubjectSession.profileOf(subjectId) ?: SubjectSession.profiles.first()
    // This flag decides whether orderRecords is built at all. It also picks the empty-state text
    // of the service section.
    val canSeeTransactions = SubjectSession.transactionAccessFor(subjectId)
    val locator = LocalLocator.current
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    // Keying remember on subjectId means switching subject resets both the section and the source
    // filter to "全部".
    var section by remember(subjectId) { mutableStateOf("全部") }
    var evidenceSource by remember(subjectId) { mutableStateOf("全部") }

    // All metric lists are flattened and kept only for this subject. A null selectedMac keeps
    // every device; otherwise the mac must match ignoring case. Non-positive values are dropped.
    // For example, 3 metrics with 40 matching samples each give 120, and the newest 60 are kept.
    val samples = remember(metrics, selectedMac, subjectId) {
        metrics.values.flatten()
            .filter { it.subjectId == subjectId }
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0.0 }
            .sortedByDescending { it.observedAtMillis }
            .take(60)
    }
    // Items with Unknown status are excluded. The sort key is eventTime, or updatedAt when
    // eventTime is null, and both are strings, so ordering is a string comparison.
    val evidence = remember(journey.evidence, subjectId) {
        journey.evidence
            .filter { it.subjectId == subjectId && it.status != EvidenceStatus.Unknown }
            .sortedByDescending { it.eventTime ?: it.updatedAt }
            .take(60)
    }
    // Task titles, executions and reviews are merged into one list, sorted newest first and cut to
    // 60. Tasks are a key because a renamed task must re-title its executions.
    val actionRecords = remember(journey.executions, journey.reviewIntents, journey.tasks, subjectId) {
        // associateBy keeps the last task for a repeated id. Executions whose taskId has no task
        // fall back to the generic "行动记录" title.
        val titles = journey.tasks.filter { it.subjectId == subjectId }.associateBy { it.id }
        val executions = journey.executions.filter { it.subjectId == subjectId }.mapNotNull { execution ->
            val time = execution.createdAtMillis?.takeIf { it > 0L } ?: execution.atMillis
            if (time <= 0L) return@mapNotNull null
            DataTimelineRecord(
                title = titles[execution.taskId]?.title ?: "行动记录",
                detail = when {
                    execution.operationType == "reversal" -> "已撤销记录"
                    // The retro flag adds the " · 补记" suffix only to completed records.
                    execution.done -> "本人记录完成" + if (execution.retro) " · 补记" else ""
                    else -> "本人记录跳过" + execution.reason
                        ?.let { " · " + it }.orEmpty()
                },
                atMillis = time
            )
        }
        // Reviews with a non-positive createdAtMillis are dropped. A blank optionLabel falls back
        // to a fixed text.
        val reviews = journey.reviewIntents
            .filter { it.subjectId == subjectId && it.createdAtMillis > 0L }
            .map { intent ->
                DataTimelineRecord(
                    title = "阶段复盘",
                    detail = intent.optionLabel.ifBlank { "本人提交复盘" },
                    atMillis = intent.createdAtMillis
                )
            }
        (executions + reviews)
            .sortedByDescending { it.atMillis }
            .take(60)
    }
    // Without transaction access the list is empty. That also removes orders from the header count
    // and from the empty-state check.
    val orderRecords = remember(journey.orders, journey.subOrders, subjectId, canSeeTransactions) {
        if (!canSeeTransactions) emptyList() else {
            // An order's time is updatedAtMillis when it is positive, else createdAtMillis. For
            // example, an order created at 1000 and updated at 5000 sorts as 5000, ahead of a
            // sub-order created at 3000.
            val orders = journey.orders
                .filter { it.subjectId == subjectId && it.createdAtMillis > 0L }
                .map { order ->
                    DataTimelineRecord(
                        title = order.packageName.ifBlank { "医养服务申请" },
                        detail = "当前状态：${orderStatusLabel(order.status)}",
                        atMillis = order.updatedAtMillis?.takeIf { it > 0L } ?: order.createdAtMillis
                    )
                }
            // A sub-order shows its refund label when refundStatusLabel returns non-null. Only
            // RefundStatus.None returns null, and then the fulfillment label is used. Sub-orders
            // always sort by createdAtMillis.
            val subOrders = journey.subOrders
                .filter { it.subjectId == subjectId && it.createdAtMillis > 0L }
                .map { order ->
                    DataTimelineRecord(
                        title = order.title.ifBlank { "服务履约" },
                        detail = order.seller + " · 当前状态：" + (refundStatusLabel(order.refundStatus)
                            ?: fulfillmentStatusLabel(order.fulfillmentStatus)),
                        atMillis = order.createdAtMillis
                    )
                }
            (orders + subOrders).sortedByDescending { it.atMillis }.take(60)
        }
    }

    // "全部" turns on all three groups; any other chip turns on exactly one.
    val showHealth = section == "全部" || section == "证据"
    val showActions = section == "全部" || section == "行动"
    val showOrders = section == "全部" || section == "服务"
    // The source filter affects only the evidence card. The header count and the empty-state check
    // still use the unfiltered evidence list.
    val filteredEvidence = evidence.filter { item ->
        when (evidenceSource) {
            "戒指" -> item.source == com.vellenex.app.data.model.EvidenceSource.Device
            "本人" -> item.source == com.vellenex.app.data.model.EvidenceSource.SelfReported
            "报告" -> item.source == com.vellenex.app.data.model.EvidenceSource.Report
            "专业" -> item.source == com.vellenex.app.data.model.EvidenceSource.Professional
            else -> true
        }
    }
    // The empty slot is non-null only when all four lists are empty. A filter that hides every
    // card therefore does not produce this empty state.
    FsScaffold(
        header = {
            Text(
                "健康记录",
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink
            )
        },
        empty = if (samples.isNotEmpty() || evidence.isNotEmpty() || actionRecords.isNotEmpty() || orderRecords.isNotEmpty()) {
            null
        } else {
            FsEmpty("暂无健康记录", "设备样本、本人记录和服务动态会按来源与时间呈现。")
        }
    ) {
        // The trailing count adds actions and orders together as one "动态" figure. Samples and
        // evidence are counted separately.
        FsSectionCard(
            title = "个人健康时间轴",
            trailing = {
                Text(
                    "${samples.size} 条设备样本 · ${evidence.size} 条资料 · ${actionRecords.size + orderRecords.size} 条动态",
                    color = FsTheme.colors.inkA(0.48f),
                    style = FsTheme.type.captionXs
                )
            }
        ) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each chip assigns its own text to section, and the chip equal to the current
                // section gets the Jade tone.
                listOf("全部", "证据", "行动", "服务").forEach { item ->
                    FsChip(item, if (section == item) FsTone.Jade else FsTone.Neutral, { section = item }, true)
                }
            }
            // The source chips appear only while evidence is visible. A source picked earlier
            // stays in effect after leaving and returning.
            if (showHealth) {
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    listOf("全部", "戒指", "本人", "报告", "专业").forEach { item ->
                        FsChip(item, if (evidenceSource == item) FsTone.Jade else FsTone.Neutral, { evidenceSource = item }, true)
                    }
                }
            }
            // This caption is always inside the top card, so the subject name shows even when
            // every list is empty.
            Text(
                "当前主体：${profile.name} · 按真实记录展示，不合并为诊断结论",
                color = FsTheme.colors.inkA(0.48f),
                style = FsTheme.type.captionXs
            )
        }
        // Device samples count as the "戒指" source. Choosing "本人", "报告" or "专业" hides them even
        // though samples exist.
        val visibleDeviceSamples = if (showHealth && (evidenceSource == "全部" || evidenceSource == "戒指")) samples else emptyList()
        if (visibleDeviceSamples.isNotEmpty()) {
            FsSectionCard(
                "戒指与设备记录",
                trailing = {
                    Text("最近 60 条", color = FsTheme.colors.inkA(0.42f), style = FsTheme.type.captionXs)
                }
            ) {
                // Each row opens the route returned by R.metricRoute for that sample's metric
                // code.
                visibleDeviceSamples.forEach { sample ->
                    DeviceRecordRow(sample, onClick = { onNavigate(R.metricRoute(sample.metricCode)) })
                }
            }
        }
        if (showHealth && filteredEvidence.isNotEmpty()) {
            FsSectionCard(
                "健康与专业资料",
                trailing = {
                    Text("最近 60 条", color = FsTheme.colors.inkA(0.42f), style = FsTheme.type.captionXs)
                }
            ) {
                // The value shows as value plus unit when the unit is non-blank, else the value
                // alone; for example "5.6" with "mmol/L" gives "5.6 mmol/L". With no value, a
                // non-blank note is shown, then a placeholder. Time uses eventTime, then non-blank
                // updatedAt, then a placeholder. Every row opens the same route.
                filteredEvidence.forEach { item ->
                    EvidenceRecordRow(
                        title = item.domain.displayName,
                        label = item.label,
                        value = item.value?.let { value -> item.unit?.takeIf { it.isNotBlank() }?.let { "$value $it" } ?: value }
                            ?: item.note?.takeIf { it.isNotBlank() } ?: "已记录 · 无数值",
                        sourceLabel = when (item.source) {
                            // This when is an expression with no else. Adding an EvidenceSource
                            // entry will not compile until it gets a label here.
                            com.vellenex.app.data.model.EvidenceSource.SelfReported -> "本人自报"
                            com.vellenex.app.data.model.EvidenceSource.Device -> "设备"
                            com.vellenex.app.data.model.EvidenceSource.Report -> "本人授权报告"
                            com.vellenex.app.data.model.EvidenceSource.Professional -> "专业资料"
                        },
                        time = item.eventTime ?: item.updatedAt.takeIf { it.isNotBlank() } ?: "时间待补",
                        available = item.status == EvidenceStatus.Available,
                        onClick = { onNavigate("app/steady/hdeb") }
                    )
                }
            }
        }
        // This section renders even when actionRecords is empty, and then shows its empty text
        // instead of rows.
        if (showActions) {
            TimelineEventSection("行动与复盘", "暂无行动或复盘记录。本人打卡与复盘反馈会在这里留痕。", actionRecords) {
                onNavigate("app/execution")
            }
        }
        if (showOrders) {
            // The empty text explains missing access when canSeeTransactions is false, because
            // orderRecords is then always empty.
            TimelineEventSection("服务申请与履约", if (canSeeTransactions) "暂无服务申请或履约动态。" else "服务记录需取得家庭交易授权后查看。", orderRecords) {
                onNavigate("app/orders")
            }
        }
        // These links to add or view material appear only with the "全部" or "证据" section.
        if (showHealth) {
            FsSectionCard("补充与查看资料") {
                FsListRow("补充本人健康资料", subtitle = "按本人自述与资料来源逐项记录", showChevron = true, onClick = { onNavigate("app/onboarding") })
                FsListRow("检查单据识别", subtitle = "检查资料与戒指趋势分开保存", showChevron = true, onClick = { onNavigate("app/health/lab-vision") })
                FsListRow("医院报告", subtitle = "查看本人授权的院外报告原件", showChevron = true, onClick = { onNavigate("app/health/hospital-report") })
            }
        }
        // This footer renders under every section choice.
        Text(
            "演示样本会明确标示；缺失、过期或未核验记录不代表正常。",
            modifier = Modifier.fillMaxWidth().padding(horizontal = 2.dp),
            color = FsTheme.colors.inkA(0.42f),
            style = FsTheme.type.captionXs
        )
    }
}

/**
 * DataTimelineRecord is the common row shape for executions, reviews, orders and sub-orders, so
 * one section composable can draw all of them.
 */
private data class DataTimelineRecord(
    val title: String,
    val detail: String,
    val atMillis: Long
)

/**
 * This is an exhaustive when over JourneyOrderStatus, so a new status must be labelled here before
 * the code compiles.
 */
private fun orderStatusLabel(status: JourneyOrderStatus): String = when (status) {
    JourneyOrderStatus.AwaitingPayment -> "待支付"
    JourneyOrderStatus.Paid -> "已支付"
    JourneyOrderStatus.Cancelled -> "已取消"
    JourneyOrderStatus.Unknown -> "状态待确认"
}

private fun fulfillmentStatusLabel(status: com.vellenex.app.data.model.FulfillmentStatus): String = when (status) {
    com.vellenex.app.data.model.FulfillmentStatus.Pending -> "待履约"
    com.vellenex.app.data.model.FulfillmentStatus.Shipped -> "运输中"
    com.vellenex.app.data.model.FulfillmentStatus.Delivered -> "已签收"
    com.vellenex.app.data.model.FulfillmentStatus.Activated -> "服务已启动"
    com.vellenex.app.data.model.FulfillmentStatus.Unknown -> "履约状态待确认"
}

/**
 * A null return means no refund is in progress, and the caller then shows the fulfillment label.
 */
private fun refundStatusLabel(status: com.vellenex.app.data.model.RefundStatus): String? = when (status) {
    com.vellenex.app.data.model.RefundStatus.None -> null
    com.vellenex.app.data.model.RefundStatus.Applied -> "退款处理中"
    com.vellenex.app.data.model.RefundStatus.Partial -> "部分退款"
    com.vellenex.app.data.model.RefundStatus.Done -> "退款完成"
    com.vellenex.app.data.model.RefundStatus.Unknown -> "退款状态待确认"
}

/**
 * Every row in a section shares the single onClick, so a tap opens the section's list route, not
 * the tapped record.
 */
@Composable
private fun TimelineEventSection(
    title: String,
    emptyText: String,
    records: List<DataTimelineRecord>,
    onClick: () -> Unit
) {
    FsSectionCard(
        title,
        trailing = {
            Text("最近 60 条", color = FsTheme.colors.inkA(0.42f), style = FsTheme.type.captionXs)
        }
    ) {
        // The empty text appears inside the card rather than hiding it, so the section header
        // stays visible.
        if (records.isEmpty()) {
            Text(emptyText, color = FsTheme.colors.inkA(0.5f), style = FsTheme.type.captionXs)
        } else {
            records.forEach { record ->
                Row(
                    Modifier.fillMaxWidth().clickable(onClick = onClick),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            record.title,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.ink
                        )
                        Text(
                            record.detail,
                            color = FsTheme.colors.inkA(0.54f),
                            style = FsTheme.type.captionXs
                        )
                    }
                    /**
                     * The time goes through timelineTime, which shows a placeholder for
                     * non-positive millis.
                     */
                    Text(
                        timelineTime(record.atMillis),
                        color = FsTheme.colors.inkA(0.42f),
                        style = FsTheme.type.captionXs
                    )
                }
            }
        }
    }
}

/**
 * Metric.of may return null. The title then falls back to the raw metric code, and the unit lookup
 * falls to the blank case.
 */
@Composable
private fun DeviceRecordRow(sample: SampleEntity, onClick: () -> Unit) {
    val metric = Metric.of(sample.metricCode)
    // Integer metrics are truncated by toInt, so hr 72.9 shows "72 次/分". sleep_summary is divided
    // by 60, so 450 gives "7.5 小时". In the generic branch an unknown unit leaves a trailing space,
    // which trim removes, so 12.0 becomes "12.0".
    val value = when (sample.metricCode) {
        "bp_sys", "bp_dia" -> "${sample.value.toInt()} mmHg"
        "spo2" -> "${sample.value.toInt()}%"
        "temp" -> String.format(Locale.CHINA, "%.1f ℃", sample.value)
        "hr" -> "${sample.value.toInt()} 次/分"
        "hrv" -> "${sample.value.toInt()} ms"
        "bg" -> String.format(Locale.CHINA, "%.1f mmol/L", sample.value)
        "sleep_summary" -> String.format(Locale.CHINA, "%.1f 小时", sample.value / 60.0)
        else -> String.format(Locale.CHINA, "%.1f", sample.value) + " " + when (metric?.unitCode) {
            "percent" -> "%"
            "met" -> "MET"
            "score" -> "指数"
            "umol_l" -> "μmol/L"
            else -> ""
        }
    }.trim()
    // Checks run in order, so a DEMO vendor wins over vendorDerived and over any origin. Unmatched
    // origins count as scheduled sampling.
    val sourceLabel = when {
        sample.vendor == "DEMO" -> "本机演示样本"
        sample.vendorDerived -> "按设备推算"
        sample.origin == "REALTIME" -> "设备实时测量"
        sample.origin == "NIGHT_SUMMARY" -> "设备夜间摘要"
        else -> "设备定时采样"
    }
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes the remaining width, keeping the value text at the right edge.
        Column(Modifier.weight(1f)) {
            Text(
                metric?.display ?: sample.metricCode,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.ink
            )
            Text(
                "$sourceLabel · ${recordTime(sample.observedAtMillis)}",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
        // The formatted value is drawn without maxLines. Only the evidence row limits its value
        // lines.
        Text(value, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
    }
}

/**
 * EvidenceRecordRow receives ready-made strings. available only dims the value colour, from 0.72
 * to 0.42 alpha.
 */
@Composable
private fun EvidenceRecordRow(
    title: String,
    label: String,
    value: String,
    sourceLabel: String,
    time: String,
    available: Boolean,
    onClick: () -> Unit
) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(Modifier.weight(1f)) {
            Text(
                title + " · " + label,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.ink
            )
            Text(
                "$sourceLabel · $time",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
        // maxLines 2 keeps a long note used as the fallback value from stretching the row.
        Text(
            value,
            color = if (available) FsTheme.colors.inkA(0.72f) else FsTheme.colors.inkA(0.42f),
            style = FsTheme.type.captionXs,
            maxLines = 2
        )
    }
}

/**
 * A new SimpleDateFormat is built per call. It uses the device's default time zone with the
 * month-day hour:minute pattern.
 */
private fun recordTime(ms: Long): String =
    SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ms))

/**
 * Non-positive millis show a placeholder instead of a formatted epoch date; other values use the
 * same pattern as recordTime.
 */
private fun timelineTime(ms: Long): String =
    if (ms <= 0L) "时间待补" else SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(ms))
