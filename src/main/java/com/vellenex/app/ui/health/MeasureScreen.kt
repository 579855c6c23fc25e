/*
 * Runs a single on-demand measurement on the user's bound device and shows it with the surrounding
 * device, picker, record, history and reference sections. It chooses one bound device, derives the
 * metrics that device can measure once, and keeps a phase state that goes Idle, then Measuring,
 * then Done or Failed. A collector on the domain event stream turns progress, result and error
 * events into that state. Blood pressure waits until both systolic and diastolic samples have
 * arrived. Timeouts, lifecycle stops, metric switches and device changes each stop or reset a
 * measurement, and child sections change the same state through setter callbacks.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.device.DeviceSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricCapability
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.metricByKey
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.BodyProfileStore
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.QualityCode
import kotlinx.coroutines.delay
import java.time.Instant

@Composable
fun MeasureScreen(
    onBack: () -> Unit,
    onOpenEcg: () -> Unit,
    onOpenMicroCheck: () -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onOpenDevices: () -> Unit,
    onToast: (String) -> Unit = {},
    onNavigate: (String) -> Unit,
) {
    val appDeviceId by DeviceSession.deviceId.collectAsState()
    DeviceSession.current
    val model = DeviceSession.currentModel
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val profileComplete = BodyProfileStore.isComplete(context)
    val locator = LocalLocator.current
    val deviceDomain = locator.domain
    val allowedCapabilities by deviceDomain.devices.collectAsState()
    val preferredMac = deviceDomain.selectedMac.collectAsState().value
    val statsByMetric by locator.liveMetrics.byMetric.collectAsState()
    val boundDevices = allowedCapabilities.filter { it.state == BindState.BOUND }
    // A bound device whose MAC matches the preferred one, ignoring case, wins; otherwise the most
    // recently synced bound device is used. A missing sync time counts as EPOCH, so if A synced at
    // 10:00 and B never synced, A is chosen.
    val deviceCapabilities = boundDevices.firstOrNull { it.mac.equals(preferredMac, ignoreCase = true) }
        ?: boundDevices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    // Uses the same preference rule as above, applied to disconnected devices, to pick the device
    // offered for reconnection.
    val reconnecting = allowedCapabilities
        .filter { it.state == BindState.DISCONNECTED }
        .firstOrNull { it.mac.equals(preferredMac, ignoreCase = true) }
        ?: allowedCapabilities
            .filter { it.state == BindState.DISCONNECTED }
            .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    val deviceMac = deviceCapabilities?.mac
    // A metric is kept only if its capability is supported, it has a domain metric and a UI key
    // with a spec, and the domain reports one-shot support for that MAC. Duplicates are removed,
    // and with no bound device the list is empty.
    val measurableMetrics = deviceCapabilities?.let { capability ->
        capability.capabilities
            .filter { it.supported }
            .mapNotNull { it.metric }
            .distinct()
            .mapNotNull { metric ->
                val key = metric.toUiMetricKey() ?: return@mapNotNull null
                val spec = metricByKey(key) ?: return@mapNotNull null
                if (!deviceDomain.supportsOneShot(capability.mac, metric)) return@mapNotNull null
                MetricCapability(
                    metric = key,
                    name = spec.name,
                    derivedKind = spec.derivedKind,
                    unit = spec.unit,
                    realtime = true,
                    availableHistory = spec.availableHistory,
                    cLevel = spec.cLevel,
                )
            }
    }.orEmpty()
    // Used only to check that a metric requested through MeasureIntent can be measured on this
    // device.
    val allowedKeys = measurableMetrics.map { it.metric }.toSet()

    // Falls back to Hr even when the device cannot measure it, so a screen without a device still
    // has a metric to show.
    var metric by remember { mutableStateOf(measurableMetrics.firstOrNull()?.metric ?: MetricKey.Hr) }
    var phase by remember { mutableStateOf(MeasurePhase.Idle) }
    var result by remember { mutableStateOf<MeasureResult?>(null) }
    var history by remember { mutableStateOf(listOf<MeasureResult>()) }
    var progress by remember { mutableStateOf<Int?>(null) }
    // These hold one half of a blood-pressure reading between the separate systolic and diastolic
    // events; bpTags records whether either half had a quality code other than GOOD.
    val bpSys = remember { mutableStateOf<Double?>(null) }
    val bpDia = remember { mutableStateOf<Double?>(null) }
    val bpTags = remember { mutableStateOf(false) }
    // Keyed on metric, so the guidance panel collapses whenever the user switches metrics.
    var explainExpanded by remember(metric) { mutableStateOf(false) }
    val measuring = phase == MeasurePhase.Measuring

    // Returns without changing phase if the metric has no spec, so the measurement then stays
    // Measuring until the timeout below marks it Failed.
    fun commitResult(value: String, abnormal: Boolean = false) {
        val spec = metricByKey(metric) ?: return
        val capability = measurableMetrics.firstOrNull { it.metric == metric }
        val value_ = MeasureResult(
            key = metric,
            name = spec.name,
            value = value,
            unit = spec.unit,
            derivedKind = spec.derivedKind,
            cLevel = capability?.cLevel == true,
            verdict = spec.ruleVerdict,
            at = nowHHmm(),
            lowConfidence = abnormal,
        )
        result = value_
        // Newest result first, capped at 8 entries, so a ninth result drops the oldest one.
        history = (listOf(value_) + history).take(8)
        progress = null
        phase = MeasurePhase.Done
    }

    // Restarts when the chosen MAC changes; phase and metric are read from state on each event, so
    // only events for the current device and metric during Measuring count.
    LaunchedEffect(deviceMac) {
        locator.domain.eventStream.collect { event ->
            when (event) {
                is VendorEvent.OneShotProgress -> if (phase == MeasurePhase.Measuring &&
                    event.mac == deviceMac &&
                    event.metric.matchesCurrentDomainMetric(metric)
                ) {
                    progress = event.progress
                }

                is VendorEvent.OneShotResult -> if (phase == MeasurePhase.Measuring) {
                    // Skips only this event; collection continues with the next one.
                    if (event.mac != deviceMac || !event.sample.metric.matchesCurrentDomainMetric(metric)) {
                        return@collect
                    }
                    // For example, SYS 120 with GOOD quality is stored first, then DIA 80 with
                    // another quality code sets bpTags; with both present, the result is "120/80"
                    // built from formatMetricValue and flagged low confidence, and the pending
                    // values are cleared.
                    if (metric == MetricKey.Bp) {
                        val flagged = event.sample.qualityCode != QualityCode.GOOD
                        when (event.sample.metric) {
                            Metric.BLOOD_PRESSURE_SYS -> {
                                bpSys.value = event.sample.value
                                bpTags.value = bpTags.value || flagged
                            }
                            Metric.BLOOD_PRESSURE_DIA -> {
                                bpDia.value = event.sample.value
                                bpTags.value = bpTags.value || flagged
                            }
                            else -> Unit
                        }
                        val systolic = bpSys.value
                        val diastolic = bpDia.value
                        if (systolic != null && diastolic != null) {
                            commitResult(
                                value = "${formatMetricValue(systolic)}/${formatMetricValue(diastolic)}",
                                abnormal = bpTags.value,
                            )
                            bpSys.value = null
                            bpDia.value = null
                            bpTags.value = false
                        }
                    } else {
                        commitResult(
                            value = formatMetricValue(event.sample.value),
                            abnormal = event.sample.qualityCode != QualityCode.GOOD,
                        )
                    }
                }

                is VendorEvent.Error -> if (phase == MeasurePhase.Measuring) {
                    progress = null
                    phase = MeasurePhase.Failed
                    // The device's error message is shown with a fixed retry hint appended.
                    toast("${event.message}；未取得有效值，可重试")
                }

                else -> Unit
            }
        }
    }

    // A change of app device id or MAC drops any result or half-finished reading that belonged to
    // the previous device.
    LaunchedEffect(appDeviceId, deviceMac) {
        metric = measurableMetrics.firstOrNull()?.metric ?: MetricKey.Hr
        phase = MeasurePhase.Idle
        result = null
        progress = null
        bpSys.value = null
        bpDia.value = null
        bpTags.value = false
    }
    LaunchedEffect(measurableMetrics) {
        // Waits for a non-empty capability list before reading the intent; a requested key outside
        // allowedKeys is ignored.
        if (measurableMetrics.isEmpty()) return@LaunchedEffect
        MeasureIntent.consume()?.let { requested ->
            MetricKey.of(requested)?.takeIf { it in allowedKeys }?.let { metric = it }
        }
    }

    // 设备长时间无响应时结束「测量中」：HRV 等待 180 秒，其余 60 秒
    LaunchedEffect(phase, metric) {
        if (phase != MeasurePhase.Measuring) return@LaunchedEffect
        // HRV waits 180000 ms and the toast then reports 180 seconds; every other metric waits
        // 60000 ms.
        val timeoutMs = if (metric == MetricKey.Hrv) 180_000L else 60_000L
        delay(timeoutMs)
        // A phase change relaunches this effect and cancels the delay, so this check normally
        // still finds Measuring.
        if (phase == MeasurePhase.Measuring) {
            progress = null
            phase = MeasurePhase.Failed
            toast("设备无响应：${timeoutMs / 1000} 秒内未返回结果，请确认佩戴贴合后重试")
        }
    }

    // 切到后台（ON_STOP）或离开页面时停止进行中的单次测量
    val measuringNow by rememberUpdatedState(measuring)
    val lifecycleOwner = LocalLifecycleOwner.current
    // measuringNow is read through rememberUpdatedState, so the observer sees the current phase
    // without re-registering on every phase change; re-registration happens only when the owner,
    // MAC or metric changes.
    DisposableEffect(lifecycleOwner, deviceMac, metric) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP && measuringNow) {
                val domainMetric = metric.toDomainMetric()
                if (deviceMac != null && domainMetric != null) {
                    // Failures from the stop call are caught by runCatching and discarded.
                    runCatching { locator.domain.stopOneShotMeasurement(deviceMac, domainMetric) }
                }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            val domainMetric = metric.toDomainMetric()
            if (deviceMac != null && domainMetric != null && measuringNow) {
                // Also runs when the MAC or metric key changes, so the measurement started for the
                // previous key is stopped if still in progress.
                runCatching { locator.domain.stopOneShotMeasurement(deviceMac, domainMetric) }
            }
        }
    }

    val spec = metricByKey(metric)
    val capability = measurableMetrics.firstOrNull { it.metric == metric }

    // 参考带的个人基线由当前设备的真实测量值派生（无数据即无基线）
    val baseline = remember(metric, statsByMetric, deviceMac) {
        // The body metric's stats are stored under "body_component"; other metrics use their own
        // code.
        val key = if (metric == MetricKey.Body) "body_component" else metric.code
        // Only positive values from the current device count; with no device, values from every
        // device are used.
        val values = statsByMetric[key].orEmpty()
            .filter { deviceMac == null || it.mac.equals(deviceMac, ignoreCase = true) }
            .filter { it.value > 0 }.map { it.value }
        // A fixed catalog reference takes priority; otherwise a personal band is built from the
        // values, which gives no band when there is no data.
        when (metric) {
            MetricKey.Body -> MetricReferenceCatalog.bodyFat(values)
            else -> MetricReferenceCatalog.of(metric) ?: MetricReferenceCatalog.personal(metric, values)
        }
    }
    val isEcgMetric = metric == MetricKey.Ecg

    FsScaffold(
        header = {
            FsHealthHero(
                eyebrow = "监测 · 测量",
                title = "实时测量",
                subtitle = "单次测量由设备实时测量，可测项按设备实际支持的能力列出",
                onBack = onBack,
                trailing = {
                    if (deviceMac != null) {
                        FsSourceChip(FsDataSource.Live, "设备实测")
                    } else {
                        FsStatusChip("暂无数据", FsTone.Neutral)
                    }
                },
            )
        },
    ) {
        // Reconnection targets the saved disconnected device chosen above.
        MeasureDeviceSection(
            connected = deviceMac != null,
            measurableCount = measurableMetrics.size,
            connectedDevice = deviceCapabilities,
            savedDevice = reconnecting,
            onReconnect = {
                deviceDomain.reconnect(it)
                toast("已发起重连：握手完成后即可测量")
            },
            onOpenDevices = onOpenDevices,
        )

        // Receives setters for phase, result, progress and the pending blood-pressure halves, so
        // changes made there go through the same state the event collector reads.
        MeasureGaugeSection(
            isEcgMetric = isEcgMetric,
            onOpenEcg = onOpenEcg,
            metric = metric,
            phase = phase,
            result = result,
            progress = progress,
            spec = spec,
            hasDevice = deviceMac != null,
            deviceMac = deviceMac,
            reconnecting = reconnecting,
            profileComplete = profileComplete,
            onNavigate = onNavigate,
            onOpenDeviceSettings = onOpenDeviceSettings,
            onOpenDevices = onOpenDevices,
            onSetPhase = { phase = it },
            onSetResult = { result = it },
            onSetProgress = { progress = it },
            onSetBpSys = { bpSys.value = it; if (it == null) bpTags.value = false },
            onSetBpDia = { bpDia.value = it },
        )

        MeasurePickerSection(
            caps = measurableMetrics,
            metric = metric,
            connected = deviceMac != null,
            onSelectMetric = {
                val domainMetric = metric.toDomainMetric()
                if (phase == MeasurePhase.Measuring && deviceMac != null && domainMetric != null) {
                    runCatching { locator.domain.stopOneShotMeasurement(deviceMac, domainMetric) }
                }
                metric = it; phase = MeasurePhase.Idle; result = null; progress = null; bpSys.value = null; bpDia.value = null; bpTags.value = false
            },
        )

        // Records come from the live stats, not from this screen's history list.
        MeasureRecordsSection(
            caps = measurableMetrics,
            live = statsByMetric,
            mac = deviceMac,
            record = deviceCapabilities,
            onRefresh = {
                deviceMac?.let { mac ->
                    deviceDomain.readDeviceManualRecords(mac)
                    toast("已向设备请求最新记录；设备完成测量后才会出现新值")
                }
            },
        )

        MeasureHistorySection(history, metric, spec, onToast)

        MeasureSpecSection(spec, capability, deviceMac != null, deviceCapabilities, model, onOpenDeviceSettings)

        MeasureExplainSection(
            measureReference = baseline,
            metric = metric,
            spec = spec,
            guidanceExpanded = explainExpanded,
            onToggleGuidance = { explainExpanded = !explainExpanded },
            activeModel = model,
            onOpenMicroCheck = onOpenMicroCheck,
            onOpenSettings = onOpenDeviceSettings,
        )
    }
}

/**
 * The Bp key accepts both systolic and diastolic samples; any other key compares with its single
 * domain metric, so a key without a mapping matches nothing.
 */
private fun Metric.matchesCurrentDomainMetric(current: MetricKey): Boolean = when (current) {
    MetricKey.Bp -> this == Metric.BLOOD_PRESSURE_SYS || this == Metric.BLOOD_PRESSURE_DIA
    else -> this == current.toDomainMetric()
}
