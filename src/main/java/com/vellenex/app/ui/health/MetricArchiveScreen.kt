package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.metricByKey
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.domain.SampleStats
import com.vellenex.app.LocalLocator
import java.time.LocalDate

// ═════════════════════════════════════════════════════════════════════
//  指标档案 / Metric Archive
// ═════════════════════════════════════════════════════════════════════

@Composable
fun MetricArchiveScreen(
    metricCode: String,
    initialTab: String? = null,
    onBack: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenTrends: () -> Unit,
    onOpenEcg: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // MetricKey.of yields null for an unrecognised code, and metricByKey can also yield null;
    // either case shows the unknown-metric empty state instead of the archive.
    val key = MetricKey.of(metricCode)
    val spec = key?.let { metricByKey(it) }
    if (key == null || spec == null) {
        FsScaffold(header = {
            FsHealthHero(eyebrow = "监测 · 指标档案", title = "指标档案", subtitle = "未找到该指标编码，可返回数据中心重新选择", onBack = onBack)
        }, body = {
            FsEmptyState(title = "未知指标", hint = "未找到指标编码「$metricCode」；可返回数据中心重新选择指标。", {
                // The only action offered here sends the user to the "app/data" route so they can
                // pick a metric again.
                FsButtonGhost("返回数据中心", onClick = { onNavigate("app/data") }, modifier = Modifier.fillMaxWidth())
            })
        })
        // Returning here skips all archive state and loading below, so nothing is fetched for an
        // unknown code.
        return
    }
    // 睡眠指标以 archive 进入时默认打开睡眠档案 Tab。
    var selectedTab by remember(key, initialTab) {
        // Only the combination initialTab "archive" plus the Sleep key opens the sleep archive
        // tab; any other entry starts on Overview, and the choice is recomputed when key or
        // initialTab changes.
        mutableStateOf(
            when {
                initialTab == "archive" && key == MetricKey.Sleep -> "sleep_archive"
                else -> ArchiveTab.Overview.key
            }
        )
    }
    // Zero means today; it resets to 0 whenever the metric key changes.
    var dayOffset by remember(key) { mutableStateOf(0) }
    // For example, dayOffset 3 selects the date three days before today.
    val date = LocalDate.now().minusDays(dayOffset.toLong())
    val code = metricCodeOf(key)

    val locator = LocalLocator.current
    val samplesByMetric by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // Device fallback order: the device whose mac equals selectedMac, then the first BOUND device,
    // then the first device at all, else null.
    val selectedDevice = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    // With no selected device the capability list is empty, which later disables the unsupported
    // check.
    val deviceCaps: List<CapabilitySpec> = selectedDevice?.capabilities.orEmpty()
    // 设备已上报支持的指标编码；指标既不在其中、本机也无该设备采样时不展示。
    val supportedCodes = deviceCaps.filter { it.supported }.mapNotNull { it.metric?.code }.toSet()
    // Keeps metric codes that have at least one cached sample from the selected device (mac
    // compared ignoring case), or any sample when no mac is selected.
    val codesWithSamples = samplesByMetric.filter {
        it.value.any { s -> selectedMac == null || s.mac.equals(selectedMac, ignoreCase = true) }
    }.keys
    // The page is hidden only if the device reports some supported codes and this code is neither
    // among them nor present in local samples; for example supported {hr, spo2}, code "bg" with no
    // bg samples gives true, while an empty supported set always gives false.
    val metricUnsupported = code != null && supportedCodes.isNotEmpty() &&
        code !in supportedCodes && code !in codesWithSamples
    if (metricUnsupported) {
        FsScaffold(header = {
            FsHealthHero(eyebrow = "监测 · 指标档案", title = spec.name, subtitle = "当前设备未同步该指标能力，本页不展示虚构数据", onBack = onBack)
        }, body = {
            FsEmptyState(
                title = "当前设备不支持该指标",
                hint = "${selectedDevice?.model ?: selectedDevice?.name ?: "设备"} 未同步 ${spec.name} 采集能力，本页不展示虚构数据。",
                {
                    // Routes to "app/device-hub" so the user can check the device's capabilities.
                    FsButtonGhost("去设备中心", onClick = { onNavigate("app/device-hub") })
                },
            )
        })
        return
    }
    // Window, source filter and metric filter restart at their defaults whenever the metric code
    // changes.
    var window by remember(code) { mutableStateOf(HistoryWindow.D30) }
    var filter by remember(code) { mutableStateOf(SourceFilter.All) }
    var metricFilter by remember(code) { mutableStateOf("all") }
    // The page index returns to 0 when the code, window or source filter changes, so a narrower
    // query never starts on a page past its end.
    var pageIndex by remember(code, window, filter) { mutableStateOf(0) }

    // Live data via the repository.
    var points by remember(code) { mutableStateOf<List<LivePoint>>(emptyList()) }
    var diaPoints by remember(code) { mutableStateOf<List<LivePoint>>(emptyList()) }
    var total by remember(code) { mutableStateOf(0) }
    var stats by remember(code) { mutableStateOf<SampleStats?>(null) }
    var pagePoints by remember(code) { mutableStateOf<List<LivePoint>>(emptyList()) }
    // Incremented by the clear-cache dialog; being a key of the loading effect, it forces a
    // reload.
    var refreshCount by remember { mutableStateOf(0) }
    var showClearDialog by remember { mutableStateOf(false) }
    var filterExpanded by remember { mutableStateOf(false) }
    val hasMetricData = points.isNotEmpty()

    // The effect reloads on any of these keys; dayOffset is not among them, so moving between days
    // does not refetch.
    LaunchedEffect(code, selectedMac, window, filter, pageIndex, refreshCount) {
        // A null code loads nothing and leaves the previous state values in place.
        val m = code ?: return@LaunchedEffect
        val now = System.currentTimeMillis()
        // The window start is days times 86,400,000 ms before now; a 30-day window reaches back
        // 2,592,000,000 ms.
        val from = now - window.days * 86_400_000L
        // 这些指标的 0 值视为无效采样
        val nonZeroMetrics = setOf(
            "hr", "spo2", "temp", "bp",
            "bp_sys", "bp_dia", "bg", "hrv", "blood",
        )
        // When nonZeroOnly is set, values of 0 or below are dropped; samples are then kept only if
        // the source filter's vendorDerived is null or matches the sample's.
        fun List<SampleEntity>.measuredSeries(nonZeroOnly: Boolean): List<LivePoint> {
            return filter { !nonZeroOnly || it.value > 0.0 }
                .filter { filter.vendorDerived == null || it.vendorDerived == filter.vendorDerived }
                .map {
                    LivePoint(
                        value = it.value.toFloat(),
                        atMillis = it.observedAtMillis,
                        mac = it.mac,
                        vendorDerived = it.vendorDerived,
                        origin = it.origin,
                        algorithmVersion = it.algorithmVersion,
                        qualityCode = it.qualityCode,
                    )
                }
        }
        // The full window series feeds charts and stats tabs, while the All tab pages separately
        // below.
        points = locator.liveMetrics.range(m, selectedMac, from, now).measuredSeries(m in nonZeroMetrics)
        // The count uses the same code, mac, window, source and zero rules as the page query, so
        // the All tab's total and pages agree.
        total = locator.liveMetrics.count(
            code = m,
            mac = selectedMac,
            from = from,
            to = now,
            vendorDerived = filter.vendorDerived,
            excludeZero = m in nonZeroMetrics,
        )
        stats = locator.liveMetrics.stats(
            code = m,
            mac = selectedMac,
            from = from,
            to = now,
            vendorDerived = filter.vendorDerived,
            excludeZero = m in nonZeroMetrics,
        )
        // For systolic pressure the diastolic series of the same window is loaded with zero values
        // always excluded; other metrics get an empty list.
        diaPoints = if (m == "bp_sys") {
            // 收缩压档案同时读取同一窗口内的舒张压
            locator.liveMetrics.range("bp_dia", selectedMac, from, now).measuredSeries(true)
        } else emptyList()
        // Fixed pages of 50 rows; pageIndex 2 requests offset 100, rows 100 to 149.
        val pageRows = locator.liveMetrics.page(
            code = m,
            mac = selectedMac,
            from = from,
            to = now,
            vendorDerived = filter.vendorDerived,
            excludeZero = m in nonZeroMetrics,
            limit = 50,
            offset = pageIndex * 50,
        )
        // Zero and source filtering are left to the query here, so rows are only converted, not
        // filtered again.
        pagePoints = pageRows.map {
            LivePoint(
                value = it.value.toFloat(),
                atMillis = it.observedAtMillis,
                mac = it.mac,
                vendorDerived = it.vendorDerived,
                origin = it.origin,
                algorithmVersion = it.algorithmVersion,
                qualityCode = it.qualityCode,
            )
        }
    }
    // 选中设备下最新一条有效的 raw entity
    val latestEntity = if (code != null) {
        // Read from the live in-memory map, not the windowed query, so it ignores the window and
        // source filter and takes the newest positive sample of the selected device.
        samplesByMetric[code].orEmpty()
            .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
            .filter { it.value > 0.0 }
            .maxByOrNull { it.observedAtMillis }
    } else null
    FsScaffold(header = { FsHealthHero(eyebrow = "监测 · 指标档案", title = spec.name, subtitle = "平均值 / 趋势 / 统计 / 全部数据，只读本机已同步记录", onBack = onBack) }, body = {
        // 1 Header / Tabs —— 睡眠指标追加「睡眠档案」tab
        val tabs = buildList {
            // Tabs follow ArchiveTab declaration order, and the sleep archive tab is appended only
            // for the Sleep metric.
            ArchiveTab.entries.forEach { add(it.key to it.label) }
            if (key == MetricKey.Sleep) add("sleep_archive" to "睡眠档案")
        }
        FsSegmentedTabs(tabs = tabs, active = selectedTab, onChange = { selectedTab = it })
        // 2 筛选栏（可折叠）
        ArchiveFilterBar(
            showSummary = selectedTab != "sleep_archive",
            window = window,
            filter = filter,
            expanded = filterExpanded,
            onToggleFilters = { filterExpanded = !filterExpanded },
            onSelectWindow = { window = it },
            onSelectSource = { filter = it },
        )
        // 3 Day selector —— 仅平均值页可用
        val hasDayData = selectedTab == ArchiveTab.Overview.key
        ArchiveDateSelector(showNav = hasDayData, selectedDay = date, dayOffset = dayOffset, onOlder = { dayOffset++ }, onNewer = { if (dayOffset > 0) dayOffset-- })
        // 4 Tab-specific content
        when (selectedTab) {
            // Overview is the only tab that receives the day-selector date; its links switch tabs
            // in place rather than navigating.
            ArchiveTab.Overview.key -> OverviewTab(spec, points, diaPoints, date, code, selectedMac, latestEntity, onOpenAll = { selectedTab = ArchiveTab.All.key }, onOpenAbout = { selectedTab = ArchiveTab.About.key }, onOpenMeasure = onOpenMeasure, onOpenTrends = onOpenTrends, onNavigate = onNavigate)
            ArchiveTab.Trend.key -> ArchiveTrendTab(spec, points, key, onNavigate)
            ArchiveTab.Stats.key -> ArchiveStatsTab(spec, stats, window.label, points, onNavigate)
            // Changing the metric filter also returns to the first page.
            ArchiveTab.All.key -> AllDataTab(spec, pagePoints, points, total, pageIndex, { pageIndex = it }, metricFilter, { metricFilter = it; pageIndex = 0 }, onNavigate)
            ArchiveTab.About.key -> AboutTab(spec)
            "sleep_archive" -> SleepArchiveScreen(onBack = onBack, onNavigate = onNavigate, showDetail = true)
        }
        // 4b 底部操作区：测量 / 趋势 / 心电入口 + 清除缓存
        ArchiveActionsFooter(
            key = key,
            spec = spec,
            metricCode = code,
            mac = selectedMac,
            points = points,
            onOpenEcg = onOpenEcg,
            onOpenMeasure = onOpenMeasure,
            onOpenTrends = onOpenTrends,
            onClearCache = { showClearDialog = true },
        )
    })
    // The dialog sits outside the scaffold; after clearing, bumping refreshCount reloads the
    // current window, counts and page from storage.
    ArchiveClearCacheDialog(
        visible = showClearDialog,
        spec = spec,
        metricCode = code,
        mac = selectedMac,
        days = window.days,
        onDismiss = { showClearDialog = false },
        onCleared = {
            refreshCount += 1
        },
    )
}
