/*
 * Builds the ECG screen: it picks a bound or disconnected ring, lists archived readings for a
 * chosen day, and runs one-shot ECG captures in a measurement dialog. Vendor events from the
 * domain's event stream fill live heart rate, QTc, HRV, wear and progress. They are applied only
 * while the dialog is open, so openMeasurement must show it before beginCapture starts recording.
 * Phase moves Idle to Recording to Done; an error during Recording returns it to Idle and raises a
 * retry alert. The helpers below turn a reading's waveform into points to draw and derive a
 * drawing sample rate.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.EcgArchive
import com.vellenex.app.domain.EcgReading
import com.vellenex.app.domain.Metric
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.abs
import kotlin.math.roundToInt

/** 毫伏波形至少有两个有限值，且峰峰值在 0.05–4 之间时才算可用。 */
fun hasUsableMv(values: List<Float>): Boolean {
    // Two points are the minimum for a peak-to-peak span. For example, [0.1, 0.5] spans 0.4 and is
    // usable, while [0, 5] spans 5 and is rejected.
    if (values.size < 2) return false
    val finite = values.filter { it.isFinite() }
    if (finite.size < 2) return false
    val peak = finite.max() - finite.min()
    return peak in 0.05f..4f
}

/**
 * Replaces each non-finite value or value beyond ±10 with the last accepted value, keeping the
 * list length; bad leading values become 0. For example, [NaN, 0.3, 12, 0.2] becomes [0, 0.3, 0.3,
 * 0.2].
 */
fun sanitizeMv(values: List<Float>): List<Float> {
    var prev = 0f
    return values.map { v ->
        if (v.isFinite() && abs(v) <= 10f) prev = v
        prev
    }
}

@Composable
fun EcgScreen(
    onBack: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenArchive: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val toast = LocalFsToast.current
    val locator = LocalLocator.current
    val devices by locator.domain.devices.collectAsState()
    val records by EcgArchive.records.collectAsState()

    // 在已绑定/已断开的设备中优先选声明支持心电的，再取最近同步的一台。
    // 连接态由所选设备的 state 决定。
    val connectable = devices.filter { it.state == BindState.BOUND || it.state == BindState.DISCONNECTED }
    val withEcg = connectable.filter { rec -> rec.capabilities.any { it.supported && it.metric == Metric.ECG } }
    // Falls back to every connectable device when none advertises ECG. Devices with no lastSyncAt
    // rank as the epoch, so any synced device beats them. The result is null when nothing is bound
    // or disconnected.
    val device = (withEcg.ifEmpty { connectable }).maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    val mac = device?.mac
    // A DISCONNECTED device can still be selected, but only BOUND counts as connected; the others
    // go through reconnect.
    val isConnected = device?.state == BindState.BOUND
    val ecgSupported = device?.capabilities?.any { it.supported && it.metric == Metric.ECG } == true

    var selectedDate by remember { mutableStateOf(LocalDate.now()) }
    var detailFor by remember { mutableStateOf<EcgReading?>(null) }
    var showMeasurement by remember { mutableStateOf(false) }
    var phase by remember { mutableStateOf(EcgPhase.Idle) }
    var samples by remember { mutableStateOf(emptyList<Float>()) }
    var liveHr by remember { mutableStateOf<Int?>(null) }
    var liveQtc by remember { mutableStateOf<Int?>(null) }
    var liveHrv by remember { mutableStateOf<Int?>(null) }
    var liveWear by remember { mutableStateOf<Int?>(null) }
    var progress by remember { mutableStateOf(0) }
    var sampleFrequency by remember { mutableStateOf<Int?>(null) }
    var finishedRecord by remember { mutableStateOf<EcgReading?>(null) }
    var failure by remember { mutableStateOf(false) }

    // Compares each record's date in the system time zone with the selected day, newest first.
    val dayList = records.filter { r ->
        r.observedAt.atZone(ZoneId.systemDefault()).toLocalDate() == selectedDate
    }.sortedByDescending { it.observedAt }

    // Reloads the device's ECG history each time the device, its connection or its ECG support
    // changes and all three allow it.
    LaunchedEffect(mac, isConnected, ecgSupported) {
        if (mac != null && isConnected && ecgSupported) {
            locator.domain.readEcgHistory(mac)
        }
    }

    LaunchedEffect(mac) {
        // The collector restarts only when mac changes. showMeasurement and phase are Compose
        // state, so each event sees their current values. Error events are not filtered by mac.
        locator.domain.eventStream.collect { ev ->
            when (ev) {
                is VendorEvent.EcgInfo -> if (ev.mac == mac) sampleFrequency = ev.sampleFrequency
                is VendorEvent.EcgLiveState -> if (ev.mac == mac && showMeasurement) {
                    liveHr = ev.heartRate
                    liveQtc = ev.qtc
                    liveHrv = ev.hrv
                    liveWear = ev.wear
                    progress = ev.progress
                }
                is VendorEvent.EcgResult -> if (ev.mac == mac && showMeasurement) {
                    // Partial results also replace the drawn waveform, so the trace grows while
                    // recording.
                    samples = ecgPoints(ev.reading)
                    // Only a finished reading is archived and ends the capture. Averages missing
                    // from it keep the last live values.
                    if (ev.reading.finished) {
                        EcgArchive.record(ev.reading)
                        phase = EcgPhase.Done
                        finishedRecord = ev.reading
                        liveHr = ev.reading.aveHeart ?: liveHr
                        liveQtc = ev.reading.aveQt ?: liveQtc
                        liveHrv = ev.reading.aveHrv ?: liveHrv
                        progress = 100
                    }
                }
                is VendorEvent.Error -> if (showMeasurement && phase == EcgPhase.Recording) {
                    // A failure counts only during an active recording in the open dialog; the
                    // flag shows the retry alert below.
                    phase = EcgPhase.Idle; failure = true
                }
                else -> Unit
            }
        }
    }

    // Resets the dialog state and opens it without starting capture. If the ring is disconnected
    // it still opens, after requesting a reconnect.
    fun openMeasurement() {
        if (mac == null) {
            toast("请先连接支持心电图的戒指")
            return
        }
        if (!ecgSupported) {
            toast("当前设备不支持心电图")
            return
        }
        samples = emptyList()
        liveHr = null; liveQtc = null; liveHrv = null; liveWear = null
        progress = 0
        phase = EcgPhase.Idle
        finishedRecord = null
        showMeasurement = true
        if (!isConnected) {
            locator.domain.reconnect(mac)
            toast("设备未连接，已发起重连；连接后点开始测量")
        }
    }

    fun beginCapture() {
        if (mac == null) {
            toast("请先连接支持心电图的戒指")
            return
        }
        if (!isConnected) {
            // 未连接：只发起重连，连接后由用户再点开始。
            locator.domain.reconnect(mac)
            toast("设备未连接，已发起重连；连接后再点开始")
            return
        }
        // Live values are cleared before Recording is set and the command is sent, so the first
        // events land on an empty state.
        samples = emptyList()
        liveHr = null; liveQtc = null; liveHrv = null; liveWear = null
        progress = 0
        finishedRecord = null
        phase = EcgPhase.Recording
        locator.domain.startOneShotMeasurement(mac, Metric.ECG)
    }

    fun stopMeasurement() {
        // Without a device, only the local state is reset.
        if (mac != null) locator.domain.stopOneShotMeasurement(mac, Metric.ECG)
        phase = EcgPhase.Idle
        showMeasurement = false
        finishedRecord = null
    }

    // The detail view replaces the whole screen; the return skips the dialogs and scaffold below.
    detailFor?.let { r ->
        EcgRecordDetail(
            record = r,
            onBack = { detailFor = null },
            onStartAgain = { detailFor = null; openMeasurement() },
            onOpenArchive = onOpenArchive,
        )
        return
    }

    if (showMeasurement) {
        // onSaved reads finishedRecord before clearing it, then opens that reading's detail.
        // Dismissing during Recording also stops the device-side measurement.
        EcgMeasurementDialog(
            phase = phase,
            samples = samples,
            heartRate = liveHr,
            qtc = liveQtc,
            hrv = liveHrv,
            wearState = liveWear,
            progress = progress,
            sampleFrequencyHz = sampleFrequency,
            onStart = { beginCapture() },
            onStopCurrent = { stopMeasurement() },
            onSaved = {
                val saved = finishedRecord
                showMeasurement = false
                finishedRecord = null
                if (saved != null) detailFor = saved
            },
            onDismiss = {
                if (phase == EcgPhase.Recording) {
                    stopMeasurement()
                } else {
                    showMeasurement = false
                    finishedRecord = null
                }
            },
        )
    }

    if (failure) {
        AlertDialog(
            onDismissRequest = { failure = false },
            title = { Text("未读到心电数据") },
            text = { Text("请检查指环是否戴紧、电量是否充足后重试。") },
            confirmButton = {
                TextButton(onClick = { failure = false; beginCapture() }) { Text("重试") }
            },
            dismissButton = {
                TextButton(onClick = {
                    failure = false
                    stopMeasurement()
                }) { Text("取消") }
            },
        )
    }

    FsScaffold(
        topBar = {
            EcgScreenHeroHeader(onBack) { selectedDate = LocalDate.now() }
        },
        title = { Text("心电图") },
        subtitle = { Text("每次测量都归档到日期下") },
        bottomBar = {
            val label = if (mac == null) "请先连接戒指" else if (!ecgSupported) "当前设备不支持心电图" else if (!isConnected) "重连设备" else "快速测量"
            QuickMeasureButton(mac != null && ecgSupported, label) { openMeasurement() }
        },
    ) {
        // The day buttons shift the selection by one day, with no bound in either direction.
        EcgDateSwitcherSection(
            selectedDate,
            { selectedDate = selectedDate.minusDays(1) },
            { selectedDate = selectedDate.plusDays(1) },
        )
        if (mac != null && !isConnected) {
            EcgDisconnectedHintSection()
        }
        EcgDayRecordsSection(dayList, mac != null && ecgSupported, { openMeasurement() }) { detailFor = it }
        EcgFooterLinksSection(onOpenArchive, onOpenMeasure)
        EcgDisclaimerSection()
    }
}

val ECG_CORAL = Color(0xFFFC5F64)

val ECG_BLACK = Color(0xFF050505)

val ECG_GRID_MINOR = Color(0xFF2A2A2A)

val ECG_GRID_MAJOR = Color(0xFF454545)

val DATE_FMT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy/MM/dd")

/**
 * Millivolt samples are used only when they pass hasUsableMv; otherwise raw ADC counts are drawn
 * unscaled.
 */
fun ecgPoints(reading: EcgReading): List<Float> =
    if (hasUsableMv(reading.waveformMv)) sanitizeMv(reading.waveformMv)
    else reading.waveformAdc.map { it.toFloat() }

/**
 * 绘制用采样率：标称采样率除以抽取倍数；已知时长时改用样本数推算，
 * 仅在 100–2000 Hz 之间时采用。
 */
fun EcgReading.drawSampleHz(): Int? {
    // Decimation of zero or less is treated as 1.
    val dec = waveformDecimation.coerceAtLeast(1)
    val nominal = sampleFrequency ?: drawFrequency
    // maxOf keeps the rate at least 1 when integer division would give 0.
    var hz = nominal?.let { maxOf(1, it / dec) }
    // When the duration is known, the rate is derived from the sample count instead. Example:
    // sampleFrequency 512 and decimation 2 give 256. With 7680 ADC samples over 30 s, 7680 × 2 /
    // 30 = 512, which lies within 100–2000 and replaces 256. Out-of-range results keep the nominal
    // rate, and the function returns null when there is neither a nominal rate nor a valid
    // duration.
    durationSec?.takeIf { it > 0 && waveformAdc.size >= 2 }?.let { seconds ->
        (waveformAdc.size.toFloat() * dec / seconds).roundToInt().takeIf { it in 100..2000 }?.let { hz = it }
    }
    return hz
}
