/*
 * Draws two cards for one metric's archive page: an average card and a guidance card, both built
 * from values the caller has already computed. The average card shows the chosen day's headline
 * value, its data source, up to three recent readings and a verdict chip, and can optionally run a
 * quick single reading on the device. That reading works in three steps: the button resets local
 * state and asks the domain layer to measure, an effect keyed on the shared event flow picks up
 * matching results or errors, and a second effect keyed on `measuring` stops the wait after a time
 * limit. The guidance card reads the registry entry for the metric, shows at most two lines per
 * section, and draws nothing when there is no entry.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.data.content.MetricGuidanceRegistry
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.Metric

import java.time.LocalDate

import kotlinx.coroutines.delay

/**
 * 指标档案的两张概览卡 — 平均值卡（含近期记录证据条 + 单次快测）
 * 与「这个数值怎么看」指南卡。两卡入参为已算好的展示量（数值/统计区间）。
 */
@Composable
internal fun OverviewAverageCard(
    spec: MetricSpec,
    point: LivePoint?,
    day: LocalDate,
    dayPoints: List<LivePoint>,
    valueA: Double?,
    valueB: Double?,
    fullValueA: Double?,
    fullValueB: Double?,
    rangeText: String,
    showQuickMeasure: Boolean,
    mac: String?,
    metric: Metric?,
) {
    val locator = LocalLocator.current
    // Domain events are read as Compose state starting at null, so each new event value restarts
    // the `LaunchedEffect(events)` below.
    val events by locator.domain.events.collectAsState(initial = null)
    // These five values are remembered across recompositions and are only cleared when a new quick
    // reading starts.
    var measuring by remember { mutableStateOf(false) }
    var measureValue by remember { mutableStateOf<Double?>(null) }
    var bpSys by remember { mutableStateOf<Double?>(null) }
    var bpDia by remember { mutableStateOf<Double?>(null) }
    var measureError by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(events) {
        val e = events
        // Only a one-shot result from the same device counts, with the MAC address compared
        // ignoring case; when `mac` is null no result is ever recorded.
        if (e is VendorEvent.OneShotResult && mac != null &&
            e.mac.equals(mac, ignoreCase = true)
        ) {
            // Blood pressure arrives as two separate samples, so systolic and diastolic are stored
            // as they come whatever `metric` is; any other sample counts only if it matches the
            // requested `metric`, and it ends the wait straight away.
            when (e.sample.metric) {
                Metric.BLOOD_PRESSURE_SYS -> bpSys = e.sample.value
                Metric.BLOOD_PRESSURE_DIA -> bpDia = e.sample.value
                else -> if (metric != null && e.sample.metric == metric) {
                    measureValue = e.sample.value
                    measuring = false
                }
            }
            // 血压双值到齐即结束
            if (bpSys != null && bpDia != null) measuring = false
        } else if (e is VendorEvent.Error && e.op.startsWith("oneShot")) {
            // Any error whose op starts with "oneShot" ends the wait and shows the device's
            // message under the button.
            measureError = e.message
            measuring = false
        }
    }
    // 测量超时（HRV 3 分钟，其余 1 分钟）仍未出值则结束并提示
    LaunchedEffect(measuring) {
        // Compose cancels this effect when `measuring` changes, so the delay only runs out while a
        // reading is still pending; for example, HRV waits 180_000 ms (3 min) and every other
        // metric waits 60_000 ms.
        if (!measuring) return@LaunchedEffect
        delay(if (spec.key == MetricKey.Hrv) 180_000L else 60_000L)
        if (measuring) {
            measuring = false
            measureError = "未取得有效值：请确认设备已佩戴贴合后重试"
        }
    }
    // The header chip is jade for measured metrics and gold for every other derived kind.
    FsSectionCard(
        title = "平均值",
        right = { FsStatusChip(label = derivedLabel(spec.derivedKind), tone = if (spec.derivedKind == DerivedKind.Measured) FsTone.Jade else FsTone.Gold) },
    ) {
        // 大数
        Row(verticalAlignment = Alignment.Bottom) {
            // The headline shows the day's pair `valueA`/`valueB`, while the all-day row further
            // down shows the `fullValueA`/`fullValueB` pair.
            Text(
                text = archivePair(spec, valueA, valueB),
                style = FsTheme.type.heading.copy(fontWeight = FontWeight.Bold),
                color = FsTheme.colors.ink,
            )
            Spacer(Modifier.width(8.dp))
            Text(spec.unit, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(bottom = 4.dp))
            // 质量非 good 的观测紧跟单位内联标注
            if (point != null && point.qualityCode != null && point.qualityCode != "good") {
                Text("· 可信度低", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep, modifier = Modifier.padding(start = 4.dp, bottom = 4.dp))
            }
            // This weighted spacer pushes the range text to the right edge of the row.
            Spacer(Modifier.weight(1f))
            Text("统计区间 $rangeText", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(bottom = 4.dp))
        }
        // 数据来源说明：当日 · N 个设备记录 · 最近一次 HH:mm；无样本则显式空态
        Text(
            text = if (point == null) {
                "所选日期无设备同步数据，显示「—」，不以 0 值冒充"
            } else {
                "${day} · ${dayPoints.size} 个设备记录 · 最近一次 ${archiveClock(point.atMillis)}"
            },
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp),
        )
        // 近期 3 条记录证据条（证据等级 + 质量标注）
        if (dayPoints.isNotEmpty()) {
            // Takes the last three entries of `dayPoints` and reverses them, so the list's last
            // element is shown first; for example, [p1..p5] gives [p5, p4, p3], and fewer than
            // three points shows them all.
            val strip = dayPoints.takeLast(3).reversed().map { p ->
                archiveClock(p.atMillis) to evidenceLevelOf(p.qualityCode, p.vendorDerived)
            }
            FsEvidenceStrip(items = strip, modifier = Modifier.padding(top = 6.dp))
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        // 全天平均值
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(FsTheme.colors.controlBg)
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label takes all free width, so the value and unit sit at the right.
            Text("全天平均值", style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.80f), modifier = Modifier.weight(1f))
            Text(archivePair(spec, fullValueA, fullValueB), style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.Bold), color = FsTheme.colors.ink)
            Spacer(Modifier.width(4.dp))
            Text(spec.unit, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Spacer(Modifier.height(FsTheme.space.xs))
        // MET：最近一次时间与强度
        if (spec.key == MetricKey.Met && point != null) {
            Text(
                "最近一次 ${archiveClock(point.atMillis)} · ${metIntensity(point.value.toDouble())}",
                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f),
            )
            Spacer(Modifier.height(FsTheme.space.xs))
        }
        // 判定：有规则显示状态标签，无规则不判定
        val rv = spec.ruleVerdict
        // With no rule verdict the card says outright that there is no judgment instead of showing
        // a chip.
        if (rv == null) {
            Text("无批准规则 · 不判定", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        } else {
            FsStatusChip(label = rv.label, tone = archiveVerdictTone(rv.tone))
        }
        // 平均值卡内单次快测
        if (showQuickMeasure) {
            Spacer(Modifier.height(FsTheme.space.md))
            // Presses are ignored while a reading is pending; otherwise all results and the old
            // error are cleared before `measuring` is set.
            FsButtonPrimary(
                text = if (measuring) "测量中…（保持佩戴）" else "快速测量",
                onClick = {
                    if (!measuring) {
                        measureError = null; measureValue = null; bpSys = null; bpDia = null; measuring = true
                        if (mac != null && metric != null) {
                            // The request is sent only when both the device MAC and the domain
                            // metric are known.
                            locator.domain.startOneShotMeasurement(mac, metric)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            )
            // The blood-pressure result waits for both values and joins them with "/" plus mmHg,
            // for example systolic and diastolic each formatted by `fmtMetric`; every other metric
            // shows its single value with the spec's unit.
            val resultText = when {
                spec.key == MetricKey.Bp && bpSys != null && bpDia != null ->
                    "${fmtMetric(bpSys!!.toFloat())}/${fmtMetric(bpDia!!.toFloat())} mmHg"
                measureValue != null -> "${fmtMetric(measureValue!!.toFloat())} ${spec.unit}"
                else -> null
            }
            if (resultText != null) {
                Text(
                    text = "本次测量 $resultText（设备实测，已保存到本机）",
                    modifier = Modifier.padding(top = FsTheme.space.xs),
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                )
            }
            // An error is shown separately from any result, so it stays visible until the next
            // press clears it.
            measureError?.let { err ->
                Text(
                    text = err,
                    modifier = Modifier.padding(top = FsTheme.space.xs),
                    color = FsTheme.colors.warn,
                    style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
                )
            }
            // The capability note is always shown whenever the quick-reading entry is shown.
            Text(
                text = "按设备真实单次测量能力测量；ECG / 睡眠 / 计步等不支持单次测量的指标不显示此入口。",
                modifier = Modifier.padding(top = FsTheme.space.xs),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * 「这个数值怎么看」科普卡。
 * 指南缺失（指标未接 [MetricGuidanceRegistry]）时不渲染。
 * 科普文案非医疗诊断；「完整说明」经 onOpenAbout 打开详述。
 */
@Composable
internal fun OverviewGuidanceCard(spec: MetricSpec, onOpenAbout: () -> Unit) {
    // A metric with no guidance entry returns early, so the card is left out of the layout
    // completely.
    val g = MetricGuidanceRegistry.of(spec.key) ?: return
    // Tapping "完整说明 ›" in the header calls `onOpenAbout`; the card body itself is not clickable.
    FsSectionCard(
        title = "这个数值怎么看",
        right = {
            Text("完整说明 ›", style = FsTheme.type.captionXs, color = FsTheme.colors.brand,
                modifier = Modifier.clickable { onOpenAbout() })
        },
    ) {
        Text(g.definition, style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            color = FsTheme.colors.inkA(0.65f))
        // Shows only the first two reference lines, each with a leading bullet.
        g.reference.take(2).forEach { line ->
            Text("· $line", style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 2.dp))
        }
        Text("读数会受什么影响", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.65f), modifier = Modifier.padding(top = 4.dp))
        // Factors are also limited to two lines, shown without top padding.
        g.factors.take(2).forEach { line ->
            Text("· $line", style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.inkA(0.65f))
        }
        Text("什么时候需要就医", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            color = FsTheme.colors.warn, modifier = Modifier.padding(top = 4.dp))
        // The first two red-flag lines follow the warning-coloured heading.
        g.redFlags.take(2).forEach { line ->
            Text("· $line", style = FsTheme.type.captionXs.copy(lineHeight = 17.sp),
                color = FsTheme.colors.inkA(0.65f))
        }
        // The footer includes the entry's evidence level in the disclaimer text.
        Text("以上为科普参照（${g.evidenceLevel}），不构成诊断；异常以医院检测与医生判断为准。",
            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp))
    }
}
