/*
 * Picks the active bound device and works out which micro-check items it can measure, from its
 * declared capabilities plus metrics it has already reported samples for. It then drives per-item
 * state and value maps through the Idle, Running and Done phases. A run starts by incrementing
 * runId, which relaunches an effect that passes the shared maps to runMicroCheckSession.
 * Interrupting, stopping the lifecycle or leaving the screen asks the device to stop. While idle,
 * the device's last mini-checkup result or a chosen day from the last 7 days is replayed into the
 * same maps. Counts taken from the states feed the progress, device, item and explanation
 * sections.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.device.DeviceSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MicroCheckItem
import com.vellenex.app.data.mock.microCheckItems
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.Metric
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

const val ITEM_TIMEOUT_MS = 30_000L
const val ITEM_TIMEOUT_SLOW_MS = 90_000L
const val MINI_CHECKUP_TIMEOUT_MS = 180_000L

// 设备整表微体检可回传的指标。
val DEVICE_MINI_CHECKUP_METRICS: Set<Metric> = setOf(
    Metric.HEART_RATE,
    Metric.SPO2,
    Metric.PRESSURE,
    Metric.FATIGUE,
    Metric.BLOOD_SUGAR,
    Metric.TEMPERATURE,
    Metric.BLOOD_PRESSURE_SYS,
    Metric.HRV,
    Metric.GSR,
    Metric.BODY_COMPOSITION,
    Metric.BLOOD_COMPONENT,
)

/**
 * 微体检：按当前设备能力逐项测量，并按日期回显近7天的微体检记录。
 */
@Composable
fun MicroCheckScreen(
    onBack: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenTrends: () -> Unit,
    onOpenReport: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val deviceId by DeviceSession.deviceId.collectAsState()
    DeviceSession.current
    DeviceSession.currentModel
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val domain = locator.domain
    val devices by domain.devices.collectAsState()
    val miniCheckupResult by domain.miniCheckupResult.collectAsState()
    val boundDevices = devices.filter { it.state == BindState.BOUND }
    // A null lastSyncAt counts as EPOCH, so a device that has never synced loses to any device
    // that has. An empty list yields null.
    val latestBound = boundDevices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    val selectedMac by domain.selectedMac.collectAsState()
    // The selection is matched case-insensitively. If it matches no bound device, the screen falls
    // back to the device synced most recently.
    val currentBound = boundDevices.firstOrNull { it.mac.equals(selectedMac, ignoreCase = true) } ?: latestBound
    val mac = currentBound?.mac
    val noDevice = mac == null
    val hasMac = mac != null
    val supportsMiniCheckup = mac?.let { domain.supportsMiniCheckup(it) } == true
    val microItems = microCheckItems
    val liveMetricState by locator.liveMetrics.byMetric.collectAsState()
    // Keeps only the metric entries that have at least one sample from this MAC. The keys are
    // metric codes, not MACs.
    val historyMacs = liveMetricState
        .filterValues { samples -> samples.any { it.mac.equals(mac, ignoreCase = true) } }
    // Codes that Metric.of cannot resolve, or that have no UI key, are dropped.
    val historySupported = historyMacs.keys
        .mapNotNull { Metric.of(it)?.toUiMetricKey() }
        .toSet()
    val deviceCaps = currentBound?.capabilities.orEmpty()
        .filter { it.supported }
        .mapNotNull { it.metric?.toUiMetricKey() }
        .toSet()
    // An item counts as supported if the device declares the capability or has produced samples
    // for it before.
    val supported = deviceCaps + historySupported
    // Requires a MAC, a supported item, and either the device-wide mini-checkup covering the
    // metric or a one-shot measurement for it. Items with no domain metric are never measurable.
    fun canMeasure(it: MicroCheckItem): Boolean {
        val metric = it.key.toDomainMetric() ?: return false
        return mac != null &&
            it.key in supported &&
            (
                (supportsMiniCheckup && metric in DEVICE_MINI_CHECKUP_METRICS) ||
                    domain.supportsOneShot(mac, metric)
                )
    }

    // Recomputed on every recomposition. It is the progress denominator and lets a run end at once
    // when nothing is measurable.
    val measurableCount = microItems.count(::canMeasure)

    var phase by remember { mutableStateOf(MicroPhase.Idle) }
    var progress by remember { mutableStateOf(0) }
    var miniFailed by remember { mutableStateOf(false) }
    // 0 means no run. Every change relaunches the run effect, which cancels any session still
    // running, so setting it back to 0 also ends a run.
    var runId by remember { mutableStateOf(0) }
    // 非 null 表示当前展示一次"历史 mini-check 快照"（带上其 observedAt）。
    var restoredFromHistory by remember { mutableStateOf<Long?>(null) }
    // 所选记录日期（默认今天）。
    var selectedRecordDate by remember { mutableStateOf(LocalDate.now()) }
    // 按日期（近7天，本地时区）归组的微体检记录：日期 -> 各项取值。
    var miniCheckupByDate by remember {
        mutableStateOf<Map<LocalDate, Map<MetricKey, String>>>(emptyMap())
    }
    // 每天最近一次微体检的 observedAt，按近7天窗口取 max。
    var miniCheckupLatestByDate by remember {
        mutableStateOf<Map<LocalDate, Long>>(emptyMap())
    }
    // These snapshot maps are shared with runMicroCheckSession, which writes item progress and
    // results into them.
    val states = remember { mutableStateMapOf<MetricKey, ItemState>() }
    val values = remember { mutableStateMapOf<MetricKey, String>() }

    // Drops all values and marks each item Pending or Unsupported from the current capabilities.
    // It runs before any replay or run so that nothing from an earlier display survives.
    fun initStates() {
        states.clear()
        values.clear()
        microItems.forEach { item ->
            states[item.key] = if (canMeasure(item)) ItemState.Pending else ItemState.Unsupported
        }
    }

    // Setting runId to 0 cancels a running session. Clearing the domain result stops the
    // idle-replay effect from showing an old device's snapshot.
    fun reset() {
        runId = 0
        phase = MicroPhase.Idle
        progress = 0
        restoredFromHistory = null
        domain.clearMiniCheckup()
        initStates()
    }

    fun showHistory(date: LocalDate) {
        // Ignored while running so that history cannot overwrite live item states.
        if (phase === MicroPhase.Running) return
        selectedRecordDate = date
        val record = miniCheckupByDate[date] ?: emptyMap()
        initStates()
        for ((key, value) in record.entries) {
            // Recorded values for items the device no longer supports are hidden. For example, a
            // stored blood sugar value is skipped if that item is now Unsupported.
            if (states[key] !== ItemState.Unsupported) {
                values[key] = value
                states[key] = ItemState.Done
            }
        }
        // A day with no records returns the screen to Idle with no timestamp.
        if (record.isEmpty()) {
            phase = MicroPhase.Idle
            progress = 0
            restoredFromHistory = null
        } else {
            phase = MicroPhase.Done
            progress = 100
            restoredFromHistory = miniCheckupLatestByDate[date]
        }
    }

    fun startRun() {
        // Without a device no run is started. Only a toast is shown.
        if (mac == null) {
            toast("未连接设备：无法发起真实微体检，请恢复连接后重试")
            return
        }
        restoredFromHistory = null
        domain.clearMiniCheckup()
        selectedRecordDate = LocalDate.now()
        initStates()
        progress = 0
        miniFailed = false
        phase = MicroPhase.Running
        // Incremented last, after all state is prepared, so the run effect sees Pending items and
        // the Running phase.
        runId += 1
    }

    fun interrupt() {
        // The device-wide stop is sent only while running. Errors from stop calls are swallowed so
        // the local state still ends in Done.
        if (mac != null && phase === MicroPhase.Running) {
            runCatching { domain.stopMiniCheckup(mac) }
        }
        // An item still being measured when the run is interrupted is stopped on the device and
        // recorded as not obtained.
        states.keys.toList().forEach { key ->
            val s = states[key]
            // Only items in an in-progress state reach this branch. Settled items keep their
            // result.
            if (s != ItemState.Pending && s != ItemState.Done && s != ItemState.Unsupported && s != ItemState.Failed) {
                val metric = key.toDomainMetric()
                if (mac != null && metric != null) runCatching { domain.stopOneShotMeasurement(mac, metric) }
                states[key] = ItemState.Failed
            }
        }
        // Relaunches the run effect with 0, which cancels the session coroutine.
        runId = 0
        phase = MicroPhase.Done
    }

    // 进入/切设备 → 自动重置。
    LaunchedEffect(deviceId) { reset() }

    // 查询上次 mini-check 结果。
    LaunchedEffect(mac) {
        if (mac != null) domain.loadLastMiniCheck(mac)
    }

    // 按日期（本地时区）归组近7天微体检记录；设备或最新上报变化时重算。
    LaunchedEffect(mac, miniCheckupResult) {
        // Without a device the effect returns early, and the maps from the previous device are
        // left unchanged.
        val key = mac ?: return@LaunchedEffect
        val now = System.currentTimeMillis()
        // The window is a rolling 604,800,000 ms (168 hours), not 7 calendar days, so the oldest
        // date may be only partly covered.
        val since = now - 7L * 24 * 60 * 60 * 1000
        val zone = ZoneId.systemDefault()
        val byDate = mutableMapOf<LocalDate, MutableMap<MetricKey, String>>()
        val latestByDate = mutableMapOf<LocalDate, Long>()
        microCheckItems.forEach { item ->
            val metric = item.key.toDomainMetric() ?: return@forEach
            val samples = locator.liveMetrics.range(metric.code, key, since, now)
            samples.forEach { e ->
                if (e.value <= 0.0) return@forEach
                val date = Instant.ofEpochMilli(e.observedAtMillis).atZone(zone).toLocalDate()
                // For the same day and item, the last sample returned by range overwrites earlier
                // ones.
                byDate.getOrPut(date) { mutableMapOf() }[item.key] = formatMetricValue(e.value)
                // For example, samples at 08:00 and 21:00 on one day leave 21:00 as that day's
                // timestamp.
                latestByDate[date] = maxOf(latestByDate[date] ?: 0L, e.observedAtMillis)
            }
        }
        // Both maps are replaced whole, so dates that drop out of the window disappear.
        miniCheckupByDate = byDate
        miniCheckupLatestByDate = latestByDate
    }

    // 跟踪设备是否上报了微体检失败（区别于缓存快照为空）。
    LaunchedEffect(mac) {
        // Collection runs until the MAC changes. The op name is matched case-insensitively on
        // "mini" or "checkup". miniFailed is cleared only by startRun, and the session reads it
        // through a lambda, so it sees the latest value.
        domain.eventStream.collect { ev ->
            if (ev is VendorEvent.Error && (ev.op.contains("mini", ignoreCase = true) || ev.op.contains("checkup", ignoreCase = true))) miniFailed = true
        }
    }

    // 界面停止（ON_STOP）或离开时，若仍在测量则停止设备微体检。
    val isRunning = phase === MicroPhase.Running
    val lifecycleOwner = LocalLifecycleOwner.current
    // Lets the observer and onDispose read the current running flag without re-registering on
    // every phase change. The effect re-keys only on owner or MAC.
    val rmr = rememberUpdatedState(isRunning)
    DisposableEffect(lifecycleOwner, mac) {
        val observer = LifecycleEventObserver { _, event ->
            if (event === Lifecycle.Event.ON_STOP && rmr.value) {
                if (mac != null) {
                    runCatching { domain.stopMiniCheckup(mac) }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Runs when the screen leaves composition or the MAC changes. Because the captured mac
            // is the old one, switching device stops the run on the previous device.
            if (mac != null && rmr.value) {
                runCatching { domain.stopMiniCheckup(mac) }
            }
        }
    }

    // 空闲时用设备回传的最近一次微体检结果回显各项。
    LaunchedEffect(mac, miniCheckupResult) {
        // Replays only while Idle, so it never overwrites a live run or a view already shown.
        if (phase != MicroPhase.Idle || miniCheckupResult.isEmpty()) return@LaunchedEffect
        initStates()
        miniCheckupResult.forEach { sample ->
            val key = sample.metric.toUiMetricKey() ?: return@forEach
            if (states[key] == ItemState.Unsupported) return@forEach
            // Written as a negated comparison, so NaN values are skipped as well as non-positive
            // ones.
            if (!(sample.value > 0.0)) return@forEach
            values[key] = formatMetricValue(sample.value)
            states[key] = ItemState.Done
        }
        progress = 100
        phase = MicroPhase.Done
        // Shows the newest observedAt among the samples, and moves the date selector to that local
        // date.
        restoredFromHistory = miniCheckupResult.maxOfOrNull { it.observedAt.toEpochMilli() }
        restoredFromHistory?.let {
            selectedRecordDate = Instant.ofEpochMilli(it).atZone(ZoneId.systemDefault()).toLocalDate()
        }
    }

    // 每次 runId 递增时发起一轮测量。
    LaunchedEffect(runId) {
        // 0 is the initial value and the value set after reset or interrupt, so no device call is
        // made.
        if (runId == 0) return@LaunchedEffect
        if (mac == null) return@LaunchedEffect
        // With nothing measurable, the phase goes straight to Done and no session is started.
        if (measurableCount == 0) {
            phase = MicroPhase.Done
            return@LaunchedEffect
        }
        runMicroCheckSession(
            mac = mac,
            items = microItems,
            domain = domain,
            states = states,
            values = values,
            measurableCount = measurableCount,
            useDeviceMiniCheckup = supportsMiniCheckup,
            canMeasure = { canMeasure(it) },
            isMiniFailed = { miniFailed },
            onProgress = { progress = it },
            onPhase = { phase = it },
            toast = toast,
        )
    }

    val done = microItems.count { states[it.key] == ItemState.Done }
    val failed = microItems.count { states[it.key] == ItemState.Failed }
    val unsupported = microItems.count { states[it.key] == ItemState.Unsupported }
    // Counts every item that has been processed. For example, 8 items with 5 done, 1 failed and 2
    // unsupported give doneCount 6 and successCount 5.
    val recordedCount = done + failed
    FsScaffold(
        hero = {
            FsHealthHero(
                "监测 · 测量",
                "微体检",
                "一键多指标快速测量，结果进案卷；可测项按设备能力判定",
                onBack,
            ) {
                // The chip reflects only whether a device is selected, not whether data has
                // arrived.
                FsSourceChip(
                    source = if (hasMac) FsDataSource.Live else FsDataSource.Mock,
                    label = if (hasMac) "设备实测" else "未连接设备",
                )
            }
        },
    ) {
        // lastMeasuredAt is null during a live run, so no history timestamp is shown then.
        MicroCheckProgressSection(
            percent = progress,
            phase = phase,
            itemCount = measurableCount,
            connectedDevice = mac,
            selectedDate = selectedRecordDate,
            doneCount = recordedCount,
            successCount = done,
            unobtainedCount = failed,
            unsupportedCount = unsupported,
            startDisabled = noDevice,
            lastMeasuredAt = restoredFromHistory,
            onShowHistory = { date ->
                showHistory(date = date)
            },
            onStartRun = {
                startRun()
            },
            onInterrupt = { interrupt() },
            onOpenMeasure = onOpenMeasure,
        )

        // selectDevice updates selectedMac, which changes mac and relaunches every effect keyed on
        // it.
        MicroCheckDeviceSection(
            boundRealDevices = boundDevices,
            selectedMac = mac,
            record = currentBound,
            onReset = { reset() },
            onSelectDevice = { domain.selectDevice(it) },
        )

        // Gets the raw live-sample map along with the item states, so it can show readings beyond
        // this session's values.
        MicroCheckItemsSection(
            items = microItems,
            states = states,
            values = values,
            live = liveMetricState,
            mac = mac,
            record = currentBound,
        )

        // Passes the selected MAC as the note, which is null when no device is bound.
        MicroCheckExplainSection(
            itemCount = measurableCount,
            note = mac,
            onNavigate = onNavigate,
            onOpenMeasure = onOpenMeasure,
            onOpenTrends = onOpenTrends,
            onOpenReport = onOpenReport,
        )
    }
}
