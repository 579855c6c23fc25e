/*
 * Builds the device trends screen from live metric samples, the selected device MAC, bound
 * devices, journey records and the current subject, all collected from state flows. Samples are
 * filtered by MAC and window start, grouped by ISO day and mapped onto an oldest-to-newest date
 * axis, with null for any day that has no data. Daily stats, sleep stage series, an event line and
 * a reference card are all recomputed from that filtered data on every composition. The selected
 * tab decides which sections render. When that tab has no day with data, only the window and tab
 * pickers and an empty state are shown.
 */
package com.vellenex.app.ui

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
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.subject.SubjectSession
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsNextStepCard
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.content.MetricReference
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.journey.JourneyStore
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.SleepStageBreakdown
import com.vellenex.app.domain.sleepBreakdown
import com.vellenex.app.ui.health.MetricReferenceCard
import com.vellenex.app.ui.nextstep.NextStepRules
import com.vellenex.app.ui.nextstep.NextStepTone
import com.vellenex.app.ui.nextstep.routeConstant
import org.json.JSONObject

// 趋势页：按 7/30 天等窗口把本机记录按日聚合；缺失日为 null，不补 0。
private const val DAY_MS = 86_400_000L

/**
 * Display specs exist only for the four simple tabs (Temp, Bp, Bg, Stress): a label, a unit, a
 * flag and a source note. Sleep, Hrv and Spo2 have their own sections and no entry here.
 */
val METRIC_SPEC: Map<TrendTab, MetricSpec> = mapOf(
    TrendTab.Temp to MetricSpec("体温", "℃", true, "设备自动测量"),
    TrendTab.Bp to MetricSpec("血压", "mmHg", false, "PPG 趋势推算"),
    TrendTab.Bg to MetricSpec("血糖", "mmol/L", false, "无创估算"),
    TrendTab.Stress to MetricSpec("压力", "分", false, "厂商算法推算"),
)

// 从样本 extra JSON 取 "deviceModel / firmware"；两者皆空或解析失败时为 null
private fun provenanceLabel(json: String?): String? {
    // A sample with no extra JSON has no provenance, so it can neither start nor change the method
    // sequence.
    if (json == null) return null
    return runCatching {
        val o = JSONObject(json)
        // optString returns an empty string for a missing key, and takeIf turns that or a blank
        // value into null.
        val model = o.optString("deviceModel").takeIf { it.isNotBlank() }
        val firmware = o.optString("firmware").takeIf { it.isNotBlank() }
        // If only one part is present, it appears alone with no separator: a JSON with a model and
        // an empty firmware yields just the model.
        if (model == null && firmware == null) null else listOfNotNull(model, firmware).joinToString(" / ")
    }.getOrNull()
}

// "yyyy-MM-dd" → "MM/dd"
private fun dayLabel(iso: String): String = iso.drop(5).replace('-', '/')

/**
 * Window and tab are remembered per composition. Every derived series is recomputed whenever any
 * collected flow emits.
 */
@Composable
fun TrendsScreen(onOpenDevices: () -> Unit, onNavigate: (String) -> Unit) {
    var tab by remember { mutableStateOf(TrendTab.Sleep) }
    var win by remember { mutableStateOf(TrendWin.W7) }
    val live by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    // 有样本且全部来自演示 vendor 时视为演示模式
    val demoMode = live.values.flatten().let { e -> e.isNotEmpty() && e.all { it.vendor == "DEMO" } }
    val mac by LocalLocator.current.domain.selectedMac.collectAsState()
    val devices by LocalLocator.current.domain.devices.collectAsState()
    val journey by JourneyStore.state.collectAsState()
    val subjectId by SubjectSession.currentId.collectAsState()

    // The current time is read on each composition, so the window edge and the date axis move
    // forward as the screen recomposes.
    val now = System.currentTimeMillis()
    val windowStart = now - win.days * DAY_MS
    // 窗内日期轴(旧→新)
    val dates = (win.days - 1 downTo 0).map { isoDate(now - it * DAY_MS) }
    val dateLabels = dates.map { dayLabel(it) }

    // With no MAC selected, samples from every device are kept. Otherwise the MAC is compared
    // case-insensitively. Each call filters and groups again from the live map.
    fun samplesOf(key: String): Map<String, List<SampleEntity>> =
        (live[key] ?: emptyList())
            .filter { (mac == null || it.mac.equals(mac, ignoreCase = true)) && it.observedAtMillis >= windowStart }
            .groupBy { isoDate(it.observedAtMillis) }

    // 睡眠：每个窗口日取最新一条 sleep_summary
    val sleepByDay = samplesOf("sleep_summary")
    // Only the newest sleep_summary sample of a day counts, even if several were synced that day.
    val sleepValues = dates.map { sleepByDay[it]?.maxByOrNull { e -> e.observedAtMillis }?.value?.toFloat() }

    // A day is null if it has no sleep sample, if the newest sample has no breakdown, or if the
    // picked stage is null.
    fun stageSeries(pick: (SleepStageBreakdown) -> Int?): List<Float?> =
        dates.map { d ->
            sleepByDay[d]?.maxByOrNull { e -> e.observedAtMillis }
                ?.let { e -> e.sleepBreakdown() }
                ?.let(pick)
                ?.toFloat()
        }
    val sleepDeep = stageSeries { it.deepMinutes }
    val sleepLight = stageSeries { it.lightMinutes }
    val sleepRem = stageSeries { it.remMinutes }
    val sleepAwake = stageSeries { it.awakeMinutes }

    // Values of zero or below are dropped before any statistic, so they add neither to the average
    // nor to count.
    fun dailyStats(key: String): List<DailyStat> {
        val byDay = samplesOf(key)
        return dates.map { d ->
            val list = (byDay[d] ?: emptyList()).filter { it.value > 0 }
            // An empty day gives null avg/min/max, so charts break there instead of plotting zero.
            if (list.isEmpty()) DailyStat(null, null, null, 0, 0)
            else DailyStat(
                avg = (list.sumOf { it.value } / list.size).toFloat(),
                min = list.minOf { it.value }.toFloat(),
                max = list.maxOf { it.value }.toFloat(),
                count = list.size,
                low = list.count { it.qualityCode != "good" },
            )
        }
    }
    // All series are built whichever tab is shown, because the simple-metric branch and the charts
    // read them directly.
    val hr = dailyStats("hr"); val hrv = dailyStats("hrv"); val spo2 = dailyStats("spo2")
    val temp = dailyStats("temp"); val bpSys = dailyStats("bp_sys"); val bpDia = dailyStats("bp_dia")
    val bg = dailyStats("bg"); val stress = dailyStats("stress")
    val chartHrv = hrv.map { it.avg }
    val chartHr = hr.map { it.avg }
    val chartSpo2 = spo2.map { it.avg }

    // 方法变更：按时间顺序，样本 provenance 每出现一个新值(首个除外)记一次
    val seenProvenance = LinkedHashSet<String>()
    val methodEvents = mutableListOf<TrendEvent>()
    live.values.flatten()
        .filter { it.observedAtMillis >= windowStart && (mac == null || it.mac.equals(mac, ignoreCase = true)) }
        .sortedBy { it.observedAtMillis }
        .forEach { e ->
            val prov = provenanceLabel(e.extraJson)
            // add returns true only the first time a label is seen, and size > 1 skips the first
            // distinct label. Provenances A, A, B, A, C yield events for B and C only. Going back
            // to A adds nothing.
            if (prov != null && seenProvenance.add(prov) && seenProvenance.size > 1) {
                methodEvents.add(TrendEvent(dayLabel(isoDate(e.observedAtMillis)), EventKind.Method, "方法变更：$prov"))
            }
        }

    // 事件线：任务完成 + 复盘意向 + 方法变更
    val events = buildList {
        // 任务完成
        journey.executions.filter { it.subjectId == subjectId && it.done && it.atMillis >= windowStart }
            .sortedBy { it.atMillis }.take(8).forEach { ex ->
                val title = journey.tasks.firstOrNull { it.id == ex.taskId }?.title ?: "任务打卡"
                // A task missing from journey.tasks falls back to the generic check-in title.
                add(TrendEvent(dayLabel(isoDate(ex.atMillis)), EventKind.Task, title))
            }
        // 复盘意向
        journey.reviewIntents.filter { it.subjectId == subjectId && it.createdAtMillis >= windowStart }
            .sortedBy { it.createdAtMillis }.take(4).forEach { ri ->
                add(TrendEvent(dayLabel(isoDate(ri.createdAtMillis)), EventKind.Adjust, "复盘意向：${ri.optionLabel}"))
            }
        // Method changes have no cap, unlike the 8 tasks and 4 review intents above.
        addAll(methodEvents)
    }

    // Counts the days on the axis that hold at least one sample for the tab's keys, including
    // samples whose value is not positive. The value is passed to NextStepRules and the window
    // section.
    val daysWithData: Int = when (tab) {
        TrendTab.Sleep -> dates.count { sleepByDay[it] != null }
        // HRV 页：HR 或 HRV 任一有样本即算有数据的日
        TrendTab.Hrv -> dates.count { samplesOf("hr")[it] != null || samplesOf("hrv")[it] != null }
        TrendTab.Spo2 -> dates.count { samplesOf("spo2")[it] != null }
        TrendTab.Temp -> dates.count { samplesOf("temp")[it] != null }
        // 压力接 stress 键
        TrendTab.Stress -> dates.count { samplesOf("stress")[it] != null }
        TrendTab.Bp -> dates.count { samplesOf("bp_sys")[it] != null || samplesOf("bp_dia")[it] != null }
        TrendTab.Bg -> dates.count { samplesOf("bg")[it] != null }
    }
    // Every "has data" branch below depends on this: the source chip, the notice, the empty state
    // and the early return.
    val isWorn = daysWithData > 0
    val winLabel = win.label

    // 参考值取自 MetricReferenceCatalog；目录无此项时用本机窗内有效样本生成个人基线
    val metric = when (tab) {
        TrendTab.Sleep -> MetricKey.Sleep
        TrendTab.Hrv -> MetricKey.Hrv
        TrendTab.Spo2 -> MetricKey.Spo2
        TrendTab.Temp -> MetricKey.Temp
        TrendTab.Bp -> MetricKey.Bp
        TrendTab.Bg -> MetricKey.Bg
        TrendTab.Stress -> MetricKey.Stress
    }
    // The card is rebuilt when tab, live, mac or windowStart changes. windowStart follows the
    // clock, so a new value also rebuilds it.
    val refCard: MetricReference = androidx.compose.runtime.remember(tab, live, mac, windowStart) {
        // A catalog entry wins. Only when of returns null is a personal baseline built, from
        // positive values of the metric's code inside the window.
        MetricReferenceCatalog.of(metric)
            ?: MetricReferenceCatalog.personal(
                metric,
                (live[metric.code] ?: emptyList())
                    .filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
                    .filter { it.observedAtMillis >= windowStart && it.value > 0 }
                    .map { it.value },
            )
    }
    // 当前指标无样本时提示所需条件
    val hasBoundDevice = devices.any { it.state == BindState.BOUND }
    // The order of the checks matters: data present means no notice, then bound-but-empty, then
    // not connected.
    val noSourceHint: String? = when {
        isWorn -> null
        hasBoundDevice -> "设备已绑定但尚无有效记录：完成一次夜间同步后展示趋势；缺失日不补 0。"
        else -> "尚未连接设备：绑定并同步后展示本机记录；缺失日不补 0。"
    }

    FsScaffold(
        hero = {
            FsHeroCard {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            "设备趋势",
                            color = FsTheme.colors.onBrandText,
                            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
                        )
                    }
                    // Demo mode sets the chip label but not its source kind: demo samples still
                    // count as Live when isWorn is true.
                    FsSourceChip(
                        source = if (isWorn) FsDataSource.Live else FsDataSource.Mock,
                        label = when { demoMode -> "样例数据"; isWorn -> "本机记录"; else -> "暂无数据" },
                    )
                }
                Text(
                    "只展示本机有效记录，缺失日断开；趋势只说明观察变化，不足时标「未知」。",
                    color = FsTheme.colors.onBrandText.copy(alpha = .72f),
                    style = FsTheme.type.caption,
                )
            }
        },
        notice = noSourceHint,
    ) {
        // first throws if no TrendWin entry has the key that the section reports.
        TrendsWindowSection(daysWithData, win.key, win.days, { key -> win = TrendWin.entries.first { it.key == key } })
        TrendsMetricTabsSection(tab, { tab = it })

        if (!isWorn) {
            FsEmptyState(
                "暂无该指标数据",
                "设备尚未完成同步，或当前硬件不支持该指标采集。请确认设备在线并同步后再查看。",
                { FsButtonGhost("去查看设备", onOpenDevices) },
            )
            // The early return skips the charts, the reference cards and the next-step card
            // whenever the tab has no data days.
            return@FsScaffold
        }

        when (tab) {
            TrendTab.Sleep -> {
                TrendsSleepDurationSection(dateLabels, sleepValues, winLabel, events)
                TrendsLastNightSection(dates, sleepByDay)
                TrendsSleepStagesSection(dateLabels, sleepDeep, sleepLight, sleepRem, sleepAwake, winLabel)
                // The event note is shown only on the Sleep tab. Other tabs pass events into their
                // own sections.
                if (events.isNotEmpty()) {
                    TrendsEventNoteSection(events)
                }
            }
            TrendTab.Hrv -> {
                TrendsHrvSection(dateLabels, chartHr, chartHrv, hr, hrv, winLabel, events)
            }
            TrendTab.Spo2 -> {
                TrendsSpo2Section(dateLabels, chartSpo2, spo2, winLabel, events)
            }
            TrendTab.Temp, TrendTab.Bp, TrendTab.Bg, TrendTab.Stress -> {
                // The outer branch limits tab to these four, so else can only be Stress. Blood
                // pressure alone draws two lines.
                val series = when (tab) {
                    TrendTab.Temp -> listOf("体温" to temp)
                    TrendTab.Bp -> listOf("收缩压" to bpSys, "舒张压" to bpDia)
                    TrendTab.Bg -> listOf("血糖" to bg)
                    else -> listOf("压力" to stress)
                }
                TrendsSimpleMetricSection(tab, dateLabels, series, winLabel, events)
            }
        }

        if (tab == TrendTab.Hrv) {
            // The !! requires the catalog to hold a Hr entry. If of returns null there, composing
            // the Hrv tab throws.
            MetricReferenceCard(MetricReferenceCatalog.of(MetricKey.Hr)!!, "参考 · 心率")
        }
        MetricReferenceCard(refCard, "参考 · ${tab.label}")
        FsButtonGhost(
            "查看「${tab.label}」指标档案",
            { onNavigate(R.metricRoute(tab.key)) },
            Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
        )

        if (tab == TrendTab.Sleep) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FsChip("基础观察", FsTone.Jade, compact = true)
                Text(
                    "睡眠指标用于基础观察；趋势只说明观察变化，不据此判断疾病好转或处方有效。",
                    modifier = Modifier.weight(1f),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
                )
            }
        }

        TrendsFoundationObservationSection(
            { onNavigate("app/baseline") },
            { onNavigate(R.planRoute("coordination")) },
        )

        // The next-step copy depends on how many of the window's days have data, compared with the
        // window length.
        val copy = NextStepRules.trendsNextStep(daysWithData, dates.size)
        // Any tone other than Gold maps to Jade.
        val tone = if (copy.tone == NextStepTone.Gold) FsTone.Gold else FsTone.Jade
        FsNextStepCard(
            copy.title,
            copy.desc,
            copy.primaryText,
            {
                // A target with no route constant opens the device screen instead of navigating.
                val route = copy.primaryTarget.routeConstant()
                if (route != null) onNavigate(route) else onOpenDevices()
            },
            copy.secondaryText,
            {
                val route = copy.secondaryTarget.routeConstant()
                if (route != null) onNavigate(route) else onOpenDevices()
            },
            tone,
        )
    }
}
