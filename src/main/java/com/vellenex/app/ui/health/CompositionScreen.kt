/*
 * Renders the body and blood composition screen for the chosen device. It reads live samples, the
 * device list and the selected MAC from the locator's flows, picks one device record, and works
 * out which composition tabs it supports. The latest samples supply the detail rows. Positive,
 * time-sorted series supply the averages, minima and maxima. A one-shot measurement runs through
 * shared remembered state: the measure functions set it and start or stop the device, the event
 * collector advances progress or records a result or error, and a timeout effect clears it, so
 * only one metric measures at a time.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.device.DeviceSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.supportsMetric
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.SampleEntity
import com.vellenex.app.LocalLocator
import kotlinx.coroutines.delay

@Composable
fun CompositionScreen(
    onBack: () -> Unit,
    onOpenDeviceSettings: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val samples by locator.liveMetrics.byMetric.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()

    // Record choice falls back in order: the device whose mac equals selectedMac, then the first
    // BOUND device, then the first device. It is null only when the list is empty. This match is
    // case-sensitive, unlike the sample filters below.
    val currentRecord = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    // Only supported capabilities with a non-null metric code count; a missing record yields an
    // empty set.
    val capabilityMetricCodes = (currentRecord?.capabilities ?: emptyList())
        .filter { it.supported }
        .mapNotNull { it.metric?.code }
        .toSet()
    val bleMetadataSource by DeviceSession.deviceId.collectAsState()
    val currentBleMetadata = DeviceSession.current
    val currentModel = DeviceSession.currentModel
    // When a record exists, its capabilities decide, even when the answer is no. The model-based
    // check is used only when there is no record at all.
    val hasBodyComposition = if (currentRecord != null) {
        "body_component" in capabilityMetricCodes
    } else {
        supportsMetric(currentModel?.id, MetricKey.Body)
    }
    val hasBloodComponent = if (currentRecord != null) {
        "blood_component" in capabilityMetricCodes
    } else {
        supportsMetric(currentModel?.id, MetricKey.Blood)
    }
    // If both are false, the content shows the unsupported section instead of tabs and stats.
    val hasAnyComposition = hasBodyComposition || hasBloodComponent

    // lastOrNull takes the final matching element in list order, so "latest" depends on how the
    // flow orders samples. With no selected MAC, every device's samples qualify, and the MAC
    // comparison ignores case.
    val latestBody = samples["body_component"].orEmpty()
        .lastOrNull { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
    val latestBlood = samples["blood_component"].orEmpty()
        .lastOrNull { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
    // Series drop zero and negative values and are sorted by observation time. The latest sample
    // above is not value-filtered, so it can be 0 even though the series excludes it.
    val bodySeries = samples["body_component"].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0.0 }
        .sortedBy { it.observedAtMillis }
    val bloodSeries = samples["blood_component"].orEmpty()
        .filter { selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true) }
        .filter { it.value > 0.0 }
        .sortedBy { it.observedAtMillis }
    val bodyExtra = parseExtraNumbers(latestBody?.extraJson)
    val bloodExtra = parseExtraNumbers(latestBlood?.extraJson)

    // BMI comes first and only when positive. The body fat rate row is always present, with a dash
    // when there is no sample. Each extra key then follows in fixed order if its value is
    // positive; e.g. extras {BMI: 22.4, muscleRate: 0} give a BMI row and a fat-rate row but no
    // muscle-rate row.
    val bodyItems = buildList {
        bodyExtra["BMI"]?.takeIf { it > 0.0 }?.let { add(CompItem("BMI", compositionFmt(it), "")) }
        add(CompItem("体脂率", latestBody?.let { compositionFmt(it.value) } ?: "—", "%"))
        addExtra(bodyExtra, "fatRate", "脂肪量", "kg")
        addExtra(bodyExtra, "FFM", "去脂体重", "kg")
        addExtra(bodyExtra, "muscleRate", "肌肉率", "%")
        addExtra(bodyExtra, "muscleMass", "肌肉量", "kg")
        addExtra(bodyExtra, "subcutaneousFat", "皮下脂肪", "%")
        addExtra(bodyExtra, "bodyWater", "体水分", "%")
        addExtra(bodyExtra, "skeletalMuscleRate", "骨骼肌率", "%")
        addExtra(bodyExtra, "boneMass", "骨量", "kg")
        addExtra(bodyExtra, "proteinProportion", "蛋白质占比", "%")
        addExtra(bodyExtra, "basalMetabolicRate", "基础代谢", "kcal")
    }
    val bloodItems = buildList {
        // The uric acid row is always present. The four lipid rows appear only for positive
        // values, all in mmol/L.
        add(CompItem("尿酸", latestBlood?.let { compositionFmt(it.value) } ?: "—", "μmol/L"))
        listOf("tCHO" to "总胆固醇", "tAG" to "甘油三酯", "hDL" to "高密度脂蛋白", "lDL" to "低密度脂蛋白")
            .forEach { (key, label) ->
                bloodExtra[key]?.takeIf { it > 0.0 }?.let { add(CompItem(label, compositionFmt(it), "mmol/L")) }
            }
    }

    // Blood stats use the positive, time-sorted series; each is null when that series is empty.
    val bloodAvg = bloodSeries.avgOrNull()
    val bloodMin = bloodSeries.minOfOrNull { it.value }
    val bloodMax = bloodSeries.maxOfOrNull { it.value }
    // BMI is re-read from each series sample's extras, and samples without a positive BMI are
    // skipped, so this list can be shorter than bodySeries.
    val bodyMainMetric = bodySeries.mapNotNull { parseExtraNumbers(it.extraJson)["BMI"]?.takeIf { bmi -> bmi > 0.0 } }
    // Trend over BMI when the device reports it, otherwise over the body fat rate itself.
    val bodyMainValues = if (bodyMainMetric.isNotEmpty()) bodyMainMetric else bodySeries.map { it.value }
    // E.g. values [20.0, 22.0, 24.0] give avg 22.0, min 20.0 and max 24.0; an empty list gives
    // null for all three.
    val bodyAvg = if (bodyMainValues.isEmpty()) null else bodyMainValues.sum() / bodyMainValues.size
    val bodyMin = bodyMainValues.minOrNull()
    val bodyMax = bodyMainValues.maxOrNull()

    // Uric acid plus every lipid value the latest blood sample carries.
    val bloodValueCount = if (latestBlood != null) {
        // E.g. extras with tCHO 4.5 and hDL 1.2 but no tAG or lDL give 1 + 2 = 3.
        1 + listOf("tCHO", "tAG", "hDL", "lDL").count { (bloodExtra[it] ?: 0.0) > 0.0 }
    } else {
        0
    }
    // One-shot controls need a BOUND record. Otherwise mac is null, both support flags are false,
    // and the measure functions return at once.
    val mac = currentRecord?.takeIf { it.state == BindState.BOUND }?.mac
    val bodyOneShotSupported = mac != null && locator.domain.supportsOneShot(mac, Metric.BODY_COMPOSITION)
    val bloodOneShotSupported = mac != null && locator.domain.supportsOneShot(mac, Metric.BLOOD_COMPONENT)

    // measuring holds the single in-flight metric. Progress, the note and the note's metric
    // survive recomposition and are read by both sections.
    var measuring by remember { mutableStateOf<Metric?>(null) }
    var measureProgress by remember { mutableStateOf(0) }
    var measureNote by remember { mutableStateOf<String?>(null) }
    var measureNoteMetric by remember { mutableStateOf<Metric?>(null) }
    // The collector restarts whenever mac changes. Events must match measuring by metric and mac
    // by case-insensitive MAC; when mac is null, events from any device pass the MAC check.
    LaunchedEffect(mac) {
        locator.domain.eventStream.collect { e ->
            when (e) {
                is VendorEvent.OneShotProgress -> {
                    if (measuring == e.metric && (mac == null || e.mac.equals(mac, true))) measureProgress = e.progress
                }
                is VendorEvent.OneShotResult -> {
                    if (measuring == e.sample.metric && (mac == null || e.mac.equals(mac, true))) {
                        val done = e.sample.metric
                        measuring = null
                        // A result forces progress to 100. The note's unit is μmol/L for blood and
                        // % otherwise, matching the uric acid and fat rate rows.
                        measureProgress = 100
                        measureNoteMetric = done
                        measureNote = "本次测量 ${compositionFmt(e.sample.value)} ${if (done == Metric.BLOOD_COMPONENT) "μmol/L" else "%"}（设备实测，已保存）"
                    }
                }
                is VendorEvent.Error -> {
                    // Any error whose op starts with oneShot ends whichever metric is measuring,
                    // with no MAC or metric check, and leaves progress where it was.
                    if (e.op.startsWith("oneShot") && measuring != null) {
                        val failed = measuring
                        measuring = null
                        measureNoteMetric = failed
                        measureNote = e.message
                    }
                }
                else -> Unit
            }
        }
    }
    // Give up on a one-shot measurement that has not reported a result within three minutes.
    LaunchedEffect(measuring) {
        // Keyed on measuring, so starting, stopping or finishing a measurement cancels the pending
        // delay and restarts this effect; a null value just exits.
        val metric = measuring ?: return@LaunchedEffect
        delay(180_000L)
        if (measuring != null) {
            measuring = null
            measureNoteMetric = metric
            measureNote = "未取得有效值：请确认设备已佩戴贴合、电量充足后重试"
        }
    }

    var tab by remember { mutableStateOf("body") }
    val tabs = buildList {
        if (hasBodyComposition) add("body" to "身体成分")
        if (hasBloodComponent) add("blood" to "血液成分")
    }
    // Forces tab onto a supported option; e.g. a device with only blood support moves the default
    // "body" to "blood". With no tabs, the value stays and neither section renders.
    if (tabs.isNotEmpty() && tabs.none { it.first == tab }) tab = tabs.first().first

    // A tap while this metric is measuring stops it, and a tap while the other metric is measuring
    // is ignored. State is set before the start call so that progress events arriving immediately
    // already match measuring.
    fun measureBody() {
        val target = mac ?: return
        if (measuring == Metric.BODY_COMPOSITION) {
            locator.domain.stopOneShotMeasurement(target, Metric.BODY_COMPOSITION)
            measuring = null
            return
        }
        if (measuring != null) return
        measureNote = null
        measureNoteMetric = Metric.BODY_COMPOSITION
        measureProgress = 0
        measuring = Metric.BODY_COMPOSITION
        locator.domain.startOneShotMeasurement(target, Metric.BODY_COMPOSITION)
    }
    // Same toggle rules as measureBody, applied to the blood metric.
    fun measureBlood() {
        val target = mac ?: return
        if (measuring == Metric.BLOOD_COMPONENT) {
            locator.domain.stopOneShotMeasurement(target, Metric.BLOOD_COMPONENT)
            measuring = null
            return
        }
        if (measuring != null) return
        measureNote = null
        measureNoteMetric = Metric.BLOOD_COMPONENT
        measureProgress = 0
        measuring = Metric.BLOOD_COMPONENT
        locator.domain.startOneShotMeasurement(target, Metric.BLOOD_COMPONENT)
    }

    FsScaffold(
        header = {
            FsHealthHero(
                eyebrow = "监测 · 成分",
                title = "身体 · 血液成分",
                onBack = onBack,
                trailing = {
                    FsSourceChip(
                        if (latestBody != null || latestBlood != null) FsDataSource.Live else FsDataSource.Mock,
                        if (latestBody != null || latestBlood != null) "设备同步 · 按设备推算" else "暂无设备数据",
                    )
                },
            )
        },
        topBar = {},
        bottomBar = {},
        content = {
            CompositionDeviceSection(currentRecord)

            if (!hasAnyComposition) {
                CompositionUnsupportedSection(currentRecord)
            } else {
                // The switcher appears only when both kinds are supported; a single tab renders
                // its section directly.
                if (tabs.size > 1) {
                    FsSegmentedTabs(
                        options = tabs,
                        selected = tab,
                        onSelect = { tab = it },
                    )
                }

                if (tab == "body" && hasBodyComposition) {
                    // The one-shot support flag is passed as isMeasuring, and the metric in
                    // progress is passed separately as measuringMetric.
                    CompositionBodySection(
                        sourceLabel = currentModel?.model,
                        bodyStatLabel = if (bodyMainMetric.isNotEmpty()) "BMI" else "体脂率",
                        bodyStatUnit = if (bodyMainMetric.isNotEmpty()) "" else "%",
                        avg = bodyAvg,
                        min = bodyMin,
                        max = bodyMax,
                        recordCount = bodySeries.size,
                        lastMeasuredAt = latestBody?.observedAtMillis,
                        useBmi = bodyMainMetric.isNotEmpty(),
                        bodyBmiSeries = bodyMainMetric,
                        bodySeriesValues = bodySeries.map { it.value },
                        bodyItems = bodyItems,
                        isMeasuring = bodyOneShotSupported,
                        measuringMetric = measuring,
                        progress = measureProgress,
                        status = measureNote,
                        statusMetric = measureNoteMetric,
                        onOpenDeviceSettings = onOpenDeviceSettings,
                        onMeasureClick = ::measureBody,
                    )
                }

                if (tab == "blood" && hasBloodComponent) {
                    // The same note and note metric feed both sections, together with the active
                    // metric and progress.
                    CompositionBloodSection(
                        bloodComponentSourceLabel = currentModel?.model,
                        hasBloodComponentData = latestBlood != null,
                        bloodComponentSyncedCount = bloodValueCount,
                        bloodComponentMeasuredAt = latestBlood?.observedAtMillis,
                        bloodAverage = bloodAvg,
                        bloodMin = bloodMin,
                        bloodMax = bloodMax,
                        bloodSeriesValues = bloodSeries.map { it.value },
                        bloodItems = bloodItems,
                        showMeasureButton = bloodOneShotSupported,
                        activeMetric = measuring,
                        progressPercent = measureProgress,
                        resolvedBodyMessage = measureNote,
                        nextBluetoothCalibrationMetric = measureNoteMetric,
                        onOpenDeviceSettings = onOpenDeviceSettings,
                        onMeasureClick = ::measureBlood,
                    )
                }
            }

            CompositionNotesSection(
                record = currentRecord,
                model = currentModel,
                onOpenDeviceSettings = onOpenDeviceSettings,
            )
        },
    )
}

/**
 * Mean of the sample values; null for an empty list, so callers never divide by zero.
 */
private fun List<SampleEntity>.avgOrNull(): Double? = if (isEmpty()) null else sumOf { it.value } / size

private fun MutableList<CompItem>.addExtra(
    values: Map<String, Double>,
    key: String,
    label: String,
    unit: String,
) {
    // Adds a row only for a present, positive value, so missing and zero extras both produce no
    // row.
    values[key]?.takeIf { it > 0.0 }?.let { add(CompItem(label, compositionFmt(it), unit)) }
}
