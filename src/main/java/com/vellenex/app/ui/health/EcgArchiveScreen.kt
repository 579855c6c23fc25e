/*
 * Shows the ECG archive as a tabbed screen. Stored readings feed the report, analysis and
 * statistics tabs, while the PTT and multi-lead tabs run live measurements on the bound device
 * synced most recently. Device events arrive through one observed domain event value; a
 * LaunchedEffect filters them by that device's MAC and folds each one into local Compose state,
 * which the active section reads. Start callbacks clear the matching state before asking the
 * domain to begin, and results, failures, errors or stop calls clear the running flag. The header,
 * capture button and clinical button sit outside the tab switch, so they render on every tab.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.EcgArchive
import java.time.Instant

/**
 * ECG archive hub. The user picks a section via a segmented tab strip.
 * The header + "去采集心电图" CTA stay at the top so they're always reachable.
 */
@Composable
fun EcgArchiveScreen(
    onBack: () -> Unit,
    onOpenEcg: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val toast = LocalFsToast.current
    // Archived readings come from a shared flow, not from the selected device, so the first three
    // tabs receive records whether or not a device is bound.
    val records by EcgArchive.records.collectAsState()
    val locator = LocalLocator.current
    val devices by locator.domain.devices.collectAsState()
    // Most recently synced bound device.
    val record = devices.filter { it.state == BindState.BOUND }
        .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
    // Plain remember keeps the tab only while this composable stays in composition; leaving and
    // coming back starts again on Report.
    var activeTab by remember { mutableStateOf(EcgArchiveTab.Report.key) }

    // ── PTT live state (domain events → recomposed state) ──
    val domainEvents by locator.domain.events.collectAsState()
    // The event already held when the screen opens belongs to an earlier session.
    val entryEvent = remember { locator.domain.events.value }
    // Null when no bound device exists; the event handler then matches no MAC-tagged event, and
    // both start callbacks return early. maxByOrNull maps a missing lastSyncAt to the epoch, so a
    // device that never synced loses to any device that has.
    val mac = record?.mac
    // PTT state is written only by the event handler and the PTT callbacks below; pttWave never
    // holds more than 240 samples.
    var pttRunning  by remember { mutableStateOf(false) }
    var pttProgress by remember { mutableStateOf<Int?>(null) }
    var pttInModel  by remember { mutableStateOf<Boolean?>(null) }
    var pttWave     by remember { mutableStateOf<List<Float>>(emptyList()) }
    var pttHeart    by remember { mutableStateOf<Int?>(null) }
    var pttHrv      by remember { mutableStateOf<Int?>(null) }
    var pttError    by remember { mutableStateOf<String?>(null) }

    // ── Multi-lead ECG live state ──
    // Waveform samples are kept per lead; the map is reset at startMultiLead.
    var mlRunning    by remember { mutableStateOf(false) }
    var mlProgress   by remember { mutableStateOf<Int?>(null) }
    var mlHeart      by remember { mutableStateOf<Int?>(null) }
    var mlQt         by remember { mutableStateOf<Int?>(null) }
    var mlHrv        by remember { mutableStateOf<Int?>(null) }
    var mlLeadOff    by remember { mutableStateOf(false) }
    var mlWaves      by remember { mutableStateOf<Map<Int, List<Float>>>(emptyMap()) }
    // Holds the whole final event so the section can read any of its fields; each start clears it.
    var mlResult     by remember { mutableStateOf<VendorEvent.MultiLeadEcgResult?>(null) }
    var mlError      by remember { mutableStateOf<String?>(null) }

    // Keyed on the current event, so the block reruns for each new value the domain flow exposes.
    // The flow keeps only its latest value, so events replaced before recomposition are never seen
    // here, and a value equal to the previous one does not rerun the block.
    LaunchedEffect(domainEvents) {
        val e = domainEvents ?: return@LaunchedEffect
        // Reference identity, not equality: only the exact object present on entry is skipped, so
        // a stale result from an earlier run does not fill the fresh screen.
        if (e === entryEvent) return@LaunchedEffect
        when (e) {
            is VendorEvent.PttFrame -> if (e.mac == mac) {
                // Worked example: with 230 stored samples and a 20-sample frame, the 250-sample
                // list is trimmed to its newest 240.
                pttWave = (pttWave + e.adc.map { it.toFloat() }).takeLast(240)
            }
            is VendorEvent.PttProgress -> if (e.mac == mac) pttProgress = e.progress
            is VendorEvent.PttResult -> if (e.mac == mac) {
                // A result ends the run; pttProgress keeps its last value until the next start
                // clears it.
                pttHeart = e.aveHeart; pttHrv = e.aveHrv; pttRunning = false
            }
            is VendorEvent.PttModeChanged -> if (e.mac == mac) pttInModel = e.inPttMode
            is VendorEvent.MultiLeadEcgFrame -> if (e.mac == mac) {
                // Append this frame to its lead's trace, keeping the last
                // 240 samples; a new map per frame triggers recomposition.
                val cur = mlWaves[e.lead].orEmpty()
                // Lists for the other leads carry over unchanged, and orEmpty starts a lead seen
                // for the first time from an empty list.
                mlWaves = mlWaves + (e.lead to (cur + e.adc.map { it.toFloat() }).takeLast(240))
            }
            is VendorEvent.MultiLeadEcgProgress -> if (e.mac == mac) {
                mlProgress = e.progress
                // Progress events also carry live vitals and the lead-off flag, so these fields
                // update during the run, before any result arrives.
                mlHeart = e.heart; mlQt = e.qt; mlHrv = e.hrv; mlLeadOff = e.leadOff
            }
            is VendorEvent.MultiLeadEcgResult -> if (e.mac == mac) {
                mlResult = e; mlRunning = false
            }
            is VendorEvent.MultiLeadEcgFailed -> if (e.mac == mac) {
                // A failure sets the error but leaves mlResult as it was; start clears both.
                mlError = e.reason; mlRunning = false
            }
            is VendorEvent.Error -> when (e.op) {
                "ptt" -> { pttError = e.message; pttRunning = false }
                "multiEcg" -> {
                    // Error events are routed by their op string, not by MAC, and ops other than
                    // ptt and multiEcg are dropped.
                    mlError = e.message
                    mlRunning = false
                }
                else -> Unit
            }
            else -> Unit
        }
    }

    FsScaffold(
        hero = {
            FsHealthHero(
                eyebrow = "监测 · 心电档案",
                title = "ECG 档案",
                subtitle = "报告 / 分析 / 统计只读设备已同步记录",
                onBack = onBack,
            ) {
                // The chip shows only whether a bound device exists, not whether any displayed
                // reading came from it.
                FsSourceChip(
                    source = if (record != null) FsDataSource.Live else FsDataSource.Mock,
                    label = if (record != null) "设备实测" else "未连接设备",
                )
            }
        },
    ) {
        FsSegmentedTabs(
            items = EcgArchiveTab.entries.map { it.key to it.label },
            selected = activeTab,
            onSelect = { activeTab = it },
        )
        Spacer(Modifier.height(FsTheme.space.md))

        FsButtonPrimary(
            label = "去采集心电图",
            onClick = onOpenEcg,
            modifier = Modifier.fillMaxWidth(),
        )
        Spacer(Modifier.height(FsTheme.space.sm))

        // Only the section whose key equals activeTab is composed. Live state for the hidden tabs
        // stays in this function and keeps updating from events.
        when (activeTab) {
            EcgArchiveTab.Report.key -> EcgArchiveReportSection(
                reading = records.firstOrNull(),
                onOpenEcg = onOpenEcg,
            )
            EcgArchiveTab.Analysis.key -> EcgArchiveAnalysisSection(
                reading = records.firstOrNull(),
                onOpenEcg = onOpenEcg,
            )
            EcgArchiveTab.Stats.key -> EcgArchiveStatsSection(
                records = records,
                onOpenEcg = onOpenEcg,
            )
            // The start callback resets every PTT field before calling the domain, so values from
            // an earlier run never mix with the new one. Without a MAC it does nothing.
            EcgArchiveTab.Ptt.key -> EcgArchivePttSection(
                connected = record != null,
                supported = locator.domain.supportsPtt(mac.orEmpty()),
                collecting = pttRunning,
                progress = pttProgress,
                pttMode = pttInModel,
                wave = pttWave,
                heartRate = pttHeart,
                hrv = pttHrv,
                error = pttError,
                onStart = {
                    val m = mac ?: return@EcgArchivePttSection
                    pttWave = emptyList(); pttProgress = null; pttHeart = null; pttHrv = null
                    pttError = null; pttRunning = true
                    locator.domain.startPttDetect(m)
                },
                onStop = {
                    mac?.let { locator.domain.stopPttDetect(it) }
                    pttRunning = false
                },
            )
            // Follows the same start pattern as PTT and also clears the previous result and the
            // lead-off flag. Stop always clears the running flag locally, even when no MAC is
            // available to send the stop to.
            EcgArchiveTab.MultiLead.key -> EcgArchiveMultiLeadSection(
                connected = record != null,
                supported = locator.domain.supportsMultiLeadEcg(mac.orEmpty()),
                collecting = mlRunning,
                progress = mlProgress,
                heartRate = mlHeart,
                qt = mlQt,
                hrv = mlHrv,
                leadOff = mlLeadOff,
                waves = mlWaves,
                result = mlResult,
                error = mlError,
                onStart = {
                    val m = mac ?: return@EcgArchiveMultiLeadSection
                    mlWaves = emptyMap()
                    mlProgress = null; mlHeart = null; mlQt = null; mlHrv = null
                    mlLeadOff = false
                    mlResult = null; mlError = null; mlRunning = true
                    locator.domain.startMultiLeadEcg(m)
                },
                onStop = {
                    mac?.let { locator.domain.stopMultiLeadEcg(it) }
                    mlRunning = false
                },
            )
        }

        Spacer(Modifier.height(FsTheme.space.md))
        // Navigates by a fixed route string; none of the archive state above is passed along.
        FsButtonGhost(
            label = "提交专业解读",
            onClick = { onNavigate("app/clinical") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
