/*
 * Helpers and composables for a metric history archive screen. Plain functions turn metric keys,
 * timestamps, origins, derivation kinds and numeric readings into display strings. The composables
 * keep no state of their own: the caller holds the expanded flag, the selected day, the day offset
 * and dialog visibility, and passes callbacks to change them. The footer's clear button only
 * reports the tap through onClearCache. ArchiveClearCacheDialog, once the caller makes it visible,
 * deletes local records, refreshes live metrics and then calls onCleared.
 */
package com.vellenex.app.ui.health

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.data.mock.VerdictTone
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.core.ui.FsTone
import java.time.LocalDate
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

const val TAB_SLEEP_ARCHIVE = "sleep_archive"

/**
 * The when covers every MetricKey, so adding a key stops compilation until it gets a code here. Bp
 * maps to the systolic code "bp_sys".
 */
internal fun metricCodeOf(key: MetricKey): String = when (key) {
    MetricKey.Hr -> "hr"; MetricKey.Spo2 -> "spo2"; MetricKey.Temp -> "temp"
    MetricKey.Hrv -> "hrv"; MetricKey.Bp -> "bp_sys"; MetricKey.Bg -> "bg"
    MetricKey.Stress -> "stress"; MetricKey.Ecg -> "ecg"; MetricKey.Sleep -> "sleep_summary"
    MetricKey.Fatigue -> "fatigue"; MetricKey.Breath -> "breath"; MetricKey.Blood -> "blood_component"
    MetricKey.Body -> "body_component"; MetricKey.Gsr -> "gsr"; MetricKey.Met -> "met"
    MetricKey.Steps -> "steps"
}

@Suppress("NewApi")
internal fun fmtSampleTime(millis: Long): String {
    // A new SimpleDateFormat is built on each call rather than shared. It prints month-day and
    // hour:minute in the device's default time zone, with no year.
    val f = java.text.SimpleDateFormat("MM-dd HH:mm", java.util.Locale.CHINA)
    return f.format(java.util.Date(millis))
}

/**
 * Only these three origin strings get their own labels; any other value, including an empty
 * string, gets the device-sync label.
 */
internal fun originLabel(origin: String): String = when (origin) {
    "REALTIME" -> "App 测量"
    "SCHEDULED" -> "自动监测"
    "NIGHT_SUMMARY" -> "夜间汇总"
    else -> "设备同步"
}

@Suppress("NewApi")
internal fun dayLabel(millis: Long): String {
    // Locale.CHINA makes EEEE print the weekday name in Chinese.
    val f = java.text.SimpleDateFormat("yyyy/MM/dd EEEE", java.util.Locale.CHINA)
    return f.format(java.util.Date(millis))
}

internal fun derivedLabel(kind: DerivedKind): String = when (kind) {
    DerivedKind.Measured -> "设备实测"
    DerivedKind.VendorDerived -> "按设备推算"
}

internal fun archiveVerdictTone(tone: VerdictTone): FsTone = when (tone) {
    VerdictTone.Jade -> FsTone.Jade
    VerdictTone.Gold -> FsTone.Gold
    VerdictTone.Red -> FsTone.Risk
    VerdictTone.Gray -> FsTone.Neutral
}

/**
 * Whole values print without decimals (72f gives "72"). Other values use two decimals with
 * trailing zeros and any dangling dot trimmed (36.5f gives "36.50", then "36.5"). Locale.ROOT
 * keeps '.' as the separator, so the trimEnd('.') call matches it.
 */
internal fun fmtMetric(v: Float): String =
    if (v == v.toLong().toFloat()) v.toLong().toString() else "%.2f".format(java.util.Locale.ROOT, v).trimEnd('0').trimEnd('.')

/**
 * Below 3.0 is low, 3.0 to 6.0 inclusive is medium, above 6.0 is high. For example, 6.0 is medium
 * and 6.1 is high; NaN fails both tests and falls to high.
 */
internal fun metIntensity(v: Double): String = when {
    v < 3.0 -> "低强度"
    v <= 6.0 -> "中等强度"
    else -> "高强度"
}

/**
 * A null systolic value gives a dash even if diastolic is present. Both values are rounded, so
 * 115.6 and 76.2 give "116/76" followed by the unit.
 */
internal fun bpDayText(sys: Float?, dia: Float?, unit: String): String =
    if (sys == null) "—"
    else if (dia != null) "${sys.roundToInt()}/${dia.roundToInt()} $unit"
    else "${sys.roundToInt()} $unit"

/**
 * Unlike fmtMetric, this uses the default locale and one decimal: 2.0 gives "2" and 2.34 gives
 * "2.3".
 */
internal fun fmtD(v: Double): String =
    if (v == v.toLong().toDouble()) v.toLong().toString() else "%.1f".format(v)

@Suppress("NewApi")
internal fun archiveClock(ms: Long): String =
    java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).format(java.util.Date(ms))

// 二维指标配对文案：血压 "115/76"、代谢当量 "2.4"、其余单值。
internal fun archivePair(spec: MetricSpec, sys: Number?, dia: Number?): String = when {
    // A null systolic value wins over everything, so a lone diastolic value still shows a dash.
    sys == null -> "—"
    // Blood pressure with no diastolic value falls through to the single-value branch.
    spec.key == MetricKey.Bp && dia != null ->
        "${fmtMetric(sys.toFloat())}/${fmtMetric(dia.toFloat())}"
    // MET always keeps one decimal, so 3 prints as "3.0", while fmtMetric would print "3".
    spec.key == MetricKey.Met -> "%.1f".format(java.util.Locale.CHINA, sys.toDouble())
    else -> fmtMetric(sys.toFloat())
}

// 范围 + 来源筛选：摘要行带展开开关，展开后显示时间窗与来源两组选择。expanded 由调用方持有。
@Suppress("NewApi")
@Composable
internal fun ArchiveFilterBar(
    showSummary: Boolean,
    window: HistoryWindow, filter: SourceFilter,
    expanded: Boolean, onToggleFilters: () -> Unit,
    onSelectWindow: (HistoryWindow) -> Unit, onSelectSource: (SourceFilter) -> Unit,
) {
    // The summary row and its expand toggle are optional. The two selector rows below depend only
    // on expanded.
    if (showSummary) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "${window.label} · ${filter.label}",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                modifier = Modifier.weight(1f),
            )
            val toggleLabel = if (expanded) "收起筛选" else "更多筛选"
            Text(
                toggleLabel,
                color = FsTheme.colors.brand, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                modifier = Modifier.clickable { onToggleFilters() },
            )
        }
    }
    if (expanded) {
        // The tabs are built from the same entries that first{} searches, so the selected key
        // always finds a match.
        FsSegmentedTabs(
            tabs = HistoryWindow.entries.map { it.key to it.label },
            selected = window.key,
            onSelect = { k -> onSelectWindow(HistoryWindow.entries.first { it.key == k }) },
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        FsSegmentedTabs(
            tabs = SourceFilter.entries.map { it.key to it.label },
            selected = filter.key,
            onSelect = { k -> onSelectSource(SourceFilter.entries.first { it.key == k }) },
        )
    }
}

// 按日切换的日期选择器：‹ 日期 ›。
@Suppress("NewApi")
@Composable
internal fun ArchiveDateSelector(
    showNav: Boolean,
    selectedDay: LocalDate,
    dayOffset: Int, onOlder: () -> Unit, onNewer: () -> Unit,
) {
    // When showNav is false, nothing is drawn, not even the trailing spacer.
    if (showNav) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                "‹",
                color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.numericSm,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onOlder() }
                    .padding(horizontal = 16.dp, vertical = 2.dp),
            )
            Text(
                selectedDay.toString().replace("-", "/"),
                color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
            )
            // A positive dayOffset means newer days exist. At 0 the arrow only dims; taps still
            // reach onNewer, and the caller decides what happens.
            Text(
                "›",
                color = if (dayOffset > 0) FsTheme.colors.inkA(0.65f) else FsTheme.colors.inkA(0.2f),
                style = FsTheme.type.numericSm,
                modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onNewer() }
                    .padding(horizontal = 16.dp, vertical = 2.dp),
            )
        }
        Spacer(Modifier.height(FsTheme.space.sm))
    }
}

// 底部动作：实时测量 / 查看趋势、立即同步、导出 CSV 与清理本机记录。
@Suppress("NewApi")
@Composable
internal fun ArchiveActionsFooter(
    key: MetricKey, spec: MetricSpec, metricCode: String?, mac: String?,
    points: List<LivePoint>, onOpenEcg: () -> Unit, onOpenMeasure: () -> Unit,
    onOpenTrends: () -> Unit, onClearCache: () -> Unit,
) {
    // These composition locals are read during composition and captured by the click lambdas
    // below.
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val locator = LocalLocator.current
    Spacer(Modifier.height(FsTheme.space.md))
    // ECG gets a single capture button. Other metrics get the realtime button only when
    // spec.realtime is set, and always get trends.
    when (key) {
        MetricKey.Ecg -> FsButtonPrimary("打开心电图采集", onOpenEcg, modifier = Modifier.fillMaxWidth())
        else -> {
            if (spec.realtime) FsButtonPrimary("实时测量 ${spec.name}", onOpenMeasure, modifier = Modifier.fillMaxWidth())
            // This spacer is emitted even when no realtime button is shown.
            Spacer(Modifier.height(FsTheme.space.sm))
            // 查看趋势直接打开趋势页。
            FsButtonGhost("查看趋势", onOpenTrends, modifier = Modifier.fillMaxWidth())
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
        FsButtonPrimary("立即同步", { // 触发设备历史同步
            // Without a device mac, only a toast is shown and no sync is scheduled.
            if (mac == null) toast("请先连接设备") else { locator.scheduler.syncNow(mac); toast("正在同步设备历史…") }
        }, modifier = Modifier.weight(1f))
        FsButtonGhost("导出 CSV", { // 把本机记录写成 CSV，经系统分享
            // The header's eight columns match the eight fields written for each point. With no
            // points, the text is the header alone.
            val header = "metric,value,unit,observed_at,origin,vendor_derived,mac,algorithm_version\n"
            val body = points.joinToString("\n") { p ->
                listOf(metricCode ?: key.name.lowercase(), fmtMetric(p.value), spec.unit,
                    java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(java.util.Date(p.atMillis)),
                    p.origin, p.vendorDerived.toString(), p.mac, p.algorithmVersion ?: "")
                    .joinToString(",")
            }
            // The CSV goes out as plain text in EXTRA_TEXT, not as a file, through a system
            // chooser.
            val send = Intent(Intent.ACTION_SEND).apply {
                type = "text/csv"
                putExtra(Intent.EXTRA_SUBJECT, "${spec.name} 历史数据")
                putExtra(Intent.EXTRA_TEXT, header + body)
            }
            context.startActivity(Intent.createChooser(send, "分享健康数据"))
            toast("已生成 CSV（${points.size} 条本机记录）")
        }, modifier = Modifier.weight(1f))
    }
    Spacer(Modifier.height(FsTheme.space.md))
    // 清理本机记录，确认弹窗见 ArchiveClearCacheDialog
    TextButton(onClearCache, content = { Text("清理本机记录", color = FsTheme.colors.inkA(0.4f)) })
}

// 清理本机记录的确认弹窗：确认后按指标、设备与时间窗删除本机记录，再经 refreshNow 刷新。
@Composable
internal fun ArchiveClearCacheDialog(
    visible: Boolean, spec: MetricSpec, metricCode: String?, mac: String?,
    days: Int, onDismiss: () -> Unit, onCleared: () -> Unit,
) {
    // The early return happens before rememberCoroutineScope, so the scope exists only while the
    // dialog is shown.
    if (!visible) return
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val scope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("清理本机暂存？") },
        text = { Text("将清理「${spec.name}」在当前时间窗内的本机记录；系统历史不受影响。清理后需重新同步才能在本机查看。") },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                if (metricCode == null) {
                    // Metrics without a code delete nothing; only the toast appears.
                    toast("该指标暂不支持历史清理")
                } else {
                    // 按指标 code + 设备 mac + 时间窗删除本机记录，随后刷新。
                    val now = System.currentTimeMillis()
                    // onDismiss hides the dialog, and leaving composition cancels this scope.
                    // UNDISPATCHED starts the coroutine at once inside the click, and
                    // NonCancellable lets the delete, refresh and callbacks finish after that
                    // cancellation.
                    scope.launch(start = CoroutineStart.UNDISPATCHED) { withContext(NonCancellable) {
                        // days is an Int multiplied by a Long, so the product is a Long; days = 7
                        // removes the last 604,800,000 ms.
                        locator.liveMetrics.deleteLocal(metricCode, mac, now - days * 86_400_000L, now)
                        // Refreshing after the delete means onCleared runs once the refresh call
                        // has returned.
                        locator.liveMetrics.refreshNow()
                        onCleared()
                        toast("已清理本机本机暂存")
                    } }
                }
            }, content = { Text("清理") })
        },
        dismissButton = { TextButton(onDismiss, content = { Text("取消") }) },
    )
}
