/*
 * Shows a health report screen with weekly and monthly statistics for a fixed set of metrics, plus
 * a data export tab. A LaunchedEffect keyed on the selected tab reads each metric's samples for
 * the chosen period from locator.sampleStore and keeps only metrics that have positive values. The
 * resulting reports list and periodDays are shared state, read by the summary cards, the
 * per-metric cards and the CSV export. The export tab does not reload anything, so it works on
 * whatever period the Week or Month tab last loaded. The system export runs in a coroutine guarded
 * by a shared reading flag.
 */
package com.vellenex.app.ui.health

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.privacy.AccessLogStore
import com.vellenex.app.domain.Metric
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Metrics queried for every report. Display order comes from sorting by enum ordinal, not from
 * this list's order, and the coverage row divides by this list's size, 10.
 */
internal val REPORT_METRICS: List<Metric> = listOf(
    Metric.HEART_RATE, Metric.SPO2, Metric.HRV,
    Metric.TEMPERATURE, Metric.BLOOD_PRESSURE_SYS, Metric.BLOOD_PRESSURE_DIA, Metric.BLOOD_SUGAR,
    Metric.PRESSURE, Metric.BREATH_RATE, Metric.FATIGUE,
)

/**
 * 周报 / 月报 / 导出。统计数据取自 `locator.sampleStore.trend(code, since)`，聚合指标覆盖 / 覆盖天数 / 各指标均值·最低·最高·最近值 /
 * 实测与按设备推算条数；只做统计汇总，不输出正常/异常判定。导出把已同步记录生成 CSV 经系统分享面板发出，并写入访问日志。
 */
@Composable
fun HealthReportScreen(
    onBack: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val context = LocalContext.current
    val toast = LocalFsToast.current
    // The scope is tied to this composition, so a system export started here is cancelled if the
    // screen leaves composition.
    val scope = rememberCoroutineScope()

    // The State object is kept, not just its value, because it is passed whole to exportSystemData
    // rather than as a one-time snapshot.
    val subjectIdState = SubjectSession.currentId.collectAsState()
    val subjectId by subjectIdState
    // The screen starts on Week, so the first effect run loads 7 days, matching periodDays'
    // initial value.
    var tab by remember { mutableStateOf(ReportTab.Week.key) }
    var loading by remember { mutableStateOf(true) }
    var reports by remember { mutableStateOf<List<MetricReport>>(emptyList()) }
    var periodDays by remember { mutableStateOf(7) }
    // This same MutableState backs `reading` and is handed to the export coroutine, so both sides
    // see one flag.
    val readingState = remember { mutableStateOf(false) }
    var reading by readingState

    // A tab change restarts the effect and cancels any load still running. On Export it returns
    // early, leaving reports and periodDays as the last Week or Month load set them.
    LaunchedEffect(tab) {
        if (tab == ReportTab.Export.key) return@LaunchedEffect
        loading = true
        periodDays = if (tab == ReportTab.Week.key) 7 else 30
        // The 24L makes the arithmetic Long. For 30 days, 30 × 24 × 3600 × 1000 = 2,592,000,000
        // ms, which is more than Int can hold (2,147,483,647).
        val since = System.currentTimeMillis() - periodDays * 24L * 3600 * 1000
        // 读取失败按无数据处理；只保留数值大于 0 的记录，没有记录的指标不出报告
        reports = REPORT_METRICS
            .mapNotNull { metric ->
                val samples = runCatching { locator.sampleStore.trend(metric.code, since) }
                    .onFailure { if (it is CancellationException) throw it }
                    .getOrDefault(emptyList())
                    .filter { it.value > 0.0 }
                // A metric with no positive samples in the window becomes null, and mapNotNull
                // drops it.
                if (samples.isEmpty()) null else MetricReport(metric, samples)
            }
            .sortedBy { it.metric.ordinal }
        loading = false
    }

    FsScaffold(
        hero = {
            FsHealthHero(
                eyebrow = "监测 · 报告",
                title = "健康报告",
                subtitle = "只汇总本机已同步记录，不编造结论、不输出正常/异常判定",
                onBack = onBack,
            ) {
                // The chip depends only on whether any report has data, so it changes as soon as a
                // load finishes.
                FsSourceChip(
                    source = if (reports.isEmpty()) FsDataSource.Mock else FsDataSource.Live,
                    label = if (reports.isEmpty()) "本地记录" else "真实记录",
                )
            }
        },
    ) {
        // 时间段切换（周报 / 月报 / 导出）
        FsSegmentedTabs(
            tabs = ReportTab.entries.map { it.key to it.label },
            selected = tab,
            onSelected = { tab = it },
        )
        Spacer(Modifier.height(FsTheme.space.md))

        // Any key other than Week or Month counts as the export tab.
        if (tab != ReportTab.Week.key && tab != ReportTab.Month.key) {
            // ── 导出 ──
            FsSectionCard("导出健康数据") {
                // This is empty when the last loaded period had no data, or when no load has
                // completed yet.
                if (reports.isEmpty()) {
                    // 空导出 → EmptyState
                    FsEmptyState(
                        title = "暂无可导出数据",
                        hint = "先在「周报 / 月报」周期内同步到记录，再导出。",
                        action = { FsButtonGhost(text = "查看周报", onClick = { tab = ReportTab.Week.key }) },
                    )
                } else {
                    // periodDays here is 7 or 30, depending on which report tab was viewed last.
                    InfoRow("导出范围", "近 $periodDays 天 · ${reports.size} 项指标")
                    InfoRow("导出内容", "指标 / 数值 / 发生时间 / 来源 / 是否按设备推算")
                    NoticeLine("导出内容不含身份信息与原始波形；接收方需自行判断适用性。")
                    Spacer(Modifier.height(FsTheme.space.sm))
                    // Rows are grouped by metric in report order and sorted by time within each
                    // metric. Values go through fmt, which uses Locale.ROOT, so the decimal mark
                    // is a dot and never a comma that would split a field. Unknown unit codes give
                    // an empty unit column.
                    FsButtonPrimary(
                        text = "生成并分享 CSV",
                        onClick = {
                            val sb = StringBuilder("metric,value,unit,observed_at,origin,vendor_derived\n")
                            reports.forEach { r ->
                                r.samples.sortedBy { it.observedAtMillis }.forEach { s ->
                                    sb.append(
                                        listOf(
                                            r.metric.code, s.value.fmt(), r.metric.unitCode.unitLabel(),
                                            Instant.ofEpochMilli(s.observedAtMillis).atZone(ZoneId.systemDefault()).format(CSV_TS),
                                            s.origin, s.vendorDerived.toString(),
                                        ).joinToString(","),
                                    ).append('\n')
                                }
                            }
                            val csv = sb.toString()
                            val send = Intent(Intent.ACTION_SEND).apply {
                                // The CSV travels as plain text in EXTRA_TEXT, with no file
                                // attachment, so the receiving app decides how to save it.
                                type = "text/csv"
                                putExtra(Intent.EXTRA_SUBJECT, "健康数据导出（近 $periodDays 天）")
                                putExtra(Intent.EXTRA_TEXT, csv)
                            }
                            context.startActivity(Intent.createChooser(send, "分享健康数据"))
                            AccessLogStore.log(
                                actor = "本人",
                                subjectId = subjectId,
                                subjectName = "本人",
                                purpose = "导出健康数据（CSV · 近 $periodDays 天 · ${reports.sumOf { it.count }} 条记录）",
                                relation = "账号本人操作",
                                validity = "导出内容不含身份信息与原始波形",
                                kind = "export_request",
                            )
                            toast("已生成 CSV（${reports.sumOf { it.count }} 条记录）")
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                NoticeLine("导出的是本地已同步记录；未同步到本机的设备端历史不会出现在 CSV 中。")
            }
            Spacer(Modifier.height(FsTheme.space.md))
            FsSectionCard("系统留存数据") {
                InfoRow("导出格式", "JSON 文件（通用格式，可用表格或分析工具打开）")
                InfoRow("内容范围", "设备绑定 / 体征观测 / 派生特征 / 健康证据 / 基线 / 预约 / 工单")
                NoticeLine("交易、服务与医疗文书按法定留存期限受限保存，注销后仍可能保留；本导出不含身份资料与原始波形。")
                Spacer(Modifier.height(FsTheme.space.sm))
                // The label follows reading, so it switches back once exportSystemData clears the
                // shared state.
                val label = if (reading) "读取中…" else "读取并分享系统导出"
                FsButtonGhost(
                    text = label,
                    onClick = {
                        if (!reading) {
                            // reading is set before the launch so another tap during the same
                            // export is ignored. exportSystemData clears it when
                            // done.
                            reading = true
                            // Receives the State holders rather than their values, so it can read
                            // the current subject and reset the reading flag when it runs.
                            scope.launch { exportSystemData(locator, subjectIdState, context, toast, readingState) }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        } else if (loading) {
            // Shown only while the report tabs are loading. The export tab never sets loading.
            FsSectionCard("统计中") {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        } else if (reports.isEmpty()) {
            // 无数据 → EmptyState
            FsSectionCard(if (tab == ReportTab.Week.key) "近 7 天报告" else "近 30 天报告") {
                FsEmptyState(
                    title = "暂无报告数据",
                    hint = "本地记录中没有该周期内的同步记录；连接设备并完成同步后自动生成。",
                    action = { FsButtonGhost(text = "去设备中心", onClick = { onNavigate("app/device-hub") }) },
                )
            }
        } else {
            // Counts distinct local calendar dates that have a sample. The window goes back
            // exactly periodDays × 24 hours from now, so it can touch one extra date. For example,
            // a 7-day window starting mid-afternoon spans 8 dates, and the cap keeps the chip at
            // 7/7.
            val coveredDays = reports.flatMap { it.samples }
                .map { Instant.ofEpochMilli(it.observedAtMillis).atZone(ZoneId.systemDefault()).toLocalDate() }
                .distinct().size.coerceAtMost(periodDays)
            // 指标覆盖概览
            FsSectionCard(
                if (tab == ReportTab.Week.key) "近 7 天报告" else "近 30 天报告",
                { FsStatusChip(text = "$coveredDays/$periodDays 天有数据", tone = FsTone.Jade) },
            ) {
                // Metrics with data over all report metrics, for example 4 / 10.
                InfoRow("指标覆盖", "${reports.size} / ${REPORT_METRICS.size} 项")
                // Sums count across the metrics in the period.
                InfoRow("记录总量", "${reports.sumOf { it.count }} 条")
                InfoRow("数据来源", "本地加密记录 · 已同步设备记录")
                NoticeLine("报告只做统计汇总，不输出「正常/异常」判定；诊断请进入专业流程。")
            }
            // 逐指标卡片
            reports.forEach { r ->
                val ref = MetricKey.of(r.metric.code)
                    ?.let { MetricReferenceCatalog.of(it) ?: MetricReferenceCatalog.personal(it, r.samples.map { s -> s.value }) }
                FsSectionCard(
                    r.metric.display,
                    {
                        // An exactly even split, 0.5, gets the derived chip.
                        if (r.derivedRatio >= 0.5) {
                            FsStatusChip(text = "按设备推算", tone = FsTone.Gold)
                        } else {
                            FsStatusChip(text = "实测", tone = FsTone.Jade)
                        }
                    },
                ) {
                    val unit = r.metric.unitCode.unitLabel()
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // The three values share the row in equal weights. fmt keeps at most two
                        // decimals and drops trailing zeros, so 72.50 shows as 72.5 and 98.00 as
                        // 98.
                        ReportValue("平均", "${r.avg.fmt()} $unit", Modifier.weight(1f))
                        ReportValue("最低", "${r.min.fmt()} $unit", Modifier.weight(1f))
                        ReportValue("最高", "${r.max.fmt()} $unit", Modifier.weight(1f))
                    }
                    Spacer(Modifier.height(FsTheme.space.sm))
                    InfoRow("记录数", "${r.count} 条 · ${r.daysWithData} 天")
                    InfoRow(
                        "最近一次",
                        "${r.latest.value.fmt()} $unit · ${
                            Instant.ofEpochMilli(r.latest.observedAtMillis)
                                .atZone(ZoneId.systemDefault()).format(TS)
                        }",
                    )
                    // The measured figure is r.count minus the samples flagged vendorDerived.
                    val vendor = r.samples.count { it.vendorDerived }
                    InfoRow("来源构成", "实测 ${r.count - vendor} 条 · 按设备推算 $vendor 条")
                    // ref is null when MetricKey.of does not recognise the code. Otherwise it is
                    // the catalog entry, or, if none exists, one built by
                    // MetricReferenceCatalog.personal from this period's values. The spacer is
                    // drawn only together with the reference block.
                    ref?.let { Spacer(modifier = Modifier.height(FsTheme.space.xs)); MetricReferenceBody(it) }
                }
            }
        }
    }
}

/**
 * Shows one statistic as a dim caption above an emphasised value, centred in the space the
 * caller's modifier gives it.
 */
@Composable
private fun ReportValue(label: String, value: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.padding(vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text(
            value, modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.85f),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold, lineHeight = 16.sp),
        )
    }
}

/**
 * The label column is fixed at 88dp so values line up across rows. The value takes the remaining
 * width and wraps there.
 */
@Composable
private fun InfoRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(
            label,
            modifier = Modifier.width(88.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        Text(
            value,
            modifier = Modifier.weight(1f),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}

/**
 * A full-width caption line for disclaimers, drawn dimmer than values and brighter than labels.
 */
@Composable
private fun NoticeLine(text: String) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        color = FsTheme.colors.inkA(0.65f),
        style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
    )
}

/**
 * The pattern has no year. It is used on screen; the CSV observed_at column uses CSV_TS.
 */
private val TS = DateTimeFormatter.ofPattern("MM-dd HH:mm")

/**
 * Includes the year so exported rows stay unambiguous across year boundaries. Times are rendered
 * in the device's default zone.
 */
private val CSV_TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

// 单位代码 → 显示单位，未知代码不显示单位
private fun String.unitLabel(): String = when (this) {
    "mmol_l" -> "mmol/L"
    "percent" -> "%"
    "ms" -> "ms"
    "bpm" -> "bpm"
    "rpm" -> "rpm"
    "mmhg" -> "mmHg"
    "score" -> "分"
    "celsius" -> "°C"
    else -> ""
}

// 保留两位小数，去掉末尾多余的 0 和小数点
private fun Double.fmt(): String = "%.2f".format(Locale.ROOT, this).trimEnd('0').trimEnd('.')
