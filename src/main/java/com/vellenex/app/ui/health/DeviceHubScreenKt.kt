/*
 * Builds the device hub screen: it collects the device list, the selected address and the latest
 * samples per metric from the locator, picks a current device, and lays out cards and actions for
 * it. Three launched effects run beside the layout. One turns vendor find-device and
 * connection-error events into toasts. One picks a default device after a short settle delay. One
 * reads device info for each newly selected device and tries a single automatic reconnect when
 * that device is disconnected. Devices whose vendor is "rwfit" get their own card set and a
 * per-device background; other devices get a header card, an evidence strip and action rows.
 */
package com.vellenex.app.ui.health

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsDeviceTheme
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.SampleEntity
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The screen does no navigation of its own: each callback is handed on to the cards, rows or
 * sections that invoke it.
 */
@Composable
fun DeviceHubScreen(
    onOpenMonitor: () -> Unit,
    onOpenExtra: () -> Unit,
    onOpenOther: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenKnowledge: () -> Unit,
    onOpenCamera: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenMicroCheck: () -> Unit,
    onOpenTrends: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val latest by locator.liveMetrics.byMetric.collectAsState()

    // 启动自动重连：对选中的已断开设备自动重连一次，每次切换选中设备重新允许一次
    var autoReconnectTried by remember(selectedMac) { mutableStateOf(false) }
    // 默认选中只自动执行一次，避免覆盖用户手动选择
    var autoPicked by remember { mutableStateOf(false) }

    // 默认设备：最近同步的已绑定设备，其次最近同步的任意设备，最后第一台
    val preferred = devices.filter { it.state == BindState.BOUND }
        .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        ?: devices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        ?: devices.firstOrNull()
    // When selectedMac is null or matches no device in the list, the screen falls back to
    // preferred, so a device is shown before the selection effect runs. Example: A is BOUND and
    // last synced at 10:00, B is DISCONNECTED and last synced at 11:00; preferred is A, because
    // bound devices are ranked before sync time.
    val current = devices.firstOrNull { it.mac == selectedMac } ?: preferred

    val context = LocalContext.current
    // Theme names are read per device under the key "theme_" plus the address; remember caches the
    // read until accentRefreshTick or the current address changes.
    val accentBySet = remember { context.getSharedPreferences("vellenex_device_ui", Context.MODE_PRIVATE) }
    // BraceletDeviceContent's trailing callback increments this, which forces the theme name to be
    // read again.
    var accentRefreshTick by remember { mutableStateOf(0) }
    val themeName = remember(accentRefreshTick, current?.mac) {
        // Non-rwfit devices get null. A missing key defaults to "黑色", which maps to the black
        // background below.
        if (current != null && current.vendor == "rwfit") accentBySet.getString("theme_${current.mac}", "黑色") else null
    }
    // Any other theme name, or null, leaves bgOverride null for the scaffold.
    val bgOverride = when (themeName) { "粉色" -> FsDeviceTheme.pinkBg; "黑色" -> FsDeviceTheme.blackBg; else -> null }

    // 查找设备结果与连接类错误通过 Toast 提示
    val findEvents by locator.domain.events.collectAsState()
    // The event already held when the screen is composed, and each one handled since, is not shown again.
    var handledEvent by remember { mutableStateOf(locator.domain.events.value) }
    // The current address is a key, so this reruns whenever the device changes; the identity check
    // below stops the same event from being toasted again on such a rerun.
    LaunchedEffect(findEvents, current?.mac) {
        val event = findEvents ?: return@LaunchedEffect
        // The check uses reference identity, so a new event object that equals an old one is still
        // handled.
        if (event === handledEvent) return@LaunchedEffect
        handledEvent = event
        if (event is VendorEvent.FindDeviceState) {
            // Events for other devices are still marked handled but not shown. Addresses are
            // compared ignoring case.
            if (event.mac.equals(current?.mac, ignoreCase = true)) {
                // Unknown state strings map to null, and no toast is shown.
                val message = when (event.state) {
                    "finding" -> "正在查找设备…"
                    "unsupported" -> "当前设备不支持查找功能"
                    "found" -> "已找到设备（设备会振动或亮屏）"
                    "not_found" -> "未找到设备，请靠近后重试"
                    else -> null
                }
                if (message != null) toast(message)
            }
        }
        if (event is VendorEvent.Error) {
            // Only errors from connect, reconnect or scan reach the user; other errors are
            // consumed silently.
            if (event.op in setOf("connect", "reconnect", "scan")) toast(event.message)
        }
    }

    // Changing any key cancels the running coroutine, so only the last change within the 800 ms
    // delay goes on to select a device.
    LaunchedEffect(preferred?.mac, selectedMac, devices.size) {
        if (devices.isEmpty()) return@LaunchedEffect
        delay(800)
        // The flow's current value is read after the delay, not the composed snapshot, so updates
        // made during the wait are seen.
        val ds = locator.domain.devices.value
        val selected = ds.firstOrNull { it.mac == selectedMac }
        val best = ds.filter { it.state == BindState.BOUND }
            .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
            ?: ds.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        // A switch happens only when the selected device is not bound and synced earlier than the
        // best one. Example: the selected device is disconnected and last synced at 09:00, and the
        // best is bound and last synced at 10:00, so the selection moves to the best device.
        val needSwitch = selected != null && best != null && selected.mac != best.mac &&
            selected.state != BindState.BOUND &&
            (selected.lastSyncAt ?: Instant.EPOCH) < (best.lastSyncAt ?: Instant.EPOCH)
        // autoPicked is remembered without a key, so only the first run can change the selection
        // and later manual choices are kept. readDeviceInfo below still runs on every rerun.
        if (!autoPicked) {
            if (selected == null || needSwitch) locator.domain.selectDevice(best?.mac)
            autoPicked = true
        }
        best?.mac?.let { locator.domain.readDeviceInfo(it) }
    }

    // autoReconnectTried is remembered with selectedMac as its key, so each new selection resets
    // it and allows one attempt for that device.
    LaunchedEffect(selectedMac) {
        val mac = selectedMac ?: return@LaunchedEffect
        locator.domain.readDeviceInfo(mac)
        // Device info has already been requested above, so a repeat run still refreshes it.
        if (autoReconnectTried) return@LaunchedEffect
        autoReconnectTried = true
        val initialState = locator.domain.devices.value.firstOrNull { it.mac.equals(mac, ignoreCase = true) }?.state
        // Only a DISCONNECTED device triggers a reconnect; a device missing from the list gives a
        // null state and returns here.
        if (initialState != BindState.DISCONNECTED) return@LaunchedEffect
        // A missing BluetoothManager or adapter is treated the same as Bluetooth being off.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter == null || !adapter.isEnabled) {
            toast("手机蓝牙未开启：请打开蓝牙后点右上角刷新重连")
            return@LaunchedEffect
        }
        locator.domain.reconnect(mac)
        // 每秒检查一次，最多约 55 秒
        repeat(55) {
            delay(1000)
            if (locator.domain.devices.value.firstOrNull { it.mac.equals(mac, ignoreCase = true) }?.state != BindState.DISCONNECTED) {
                return@LaunchedEffect
            }
        }
        // The state is checked once more after the last wait, so the failure toast appears only if
        // the device is still disconnected.
        if (locator.domain.devices.value.firstOrNull { it.mac.equals(mac, ignoreCase = true) }?.state == BindState.DISCONNECTED) {
            toast("自动重连未成功：请确认戒指已开机并在附近，未被其他手机或官方 HRing 占用，再点「重新连接」")
        }
    }

    FsScaffold(
        title = { Text("设备") },
        actions = {},
        background = bgOverride,
    ) {
        // 无设备时只展示空状态 + 硬件组合
        if (current == null) {
            // Returning skips all device content; the portfolio section receives false where the
            // later calls pass whether the current device is bound.
            DeviceEmptyState(onOpenDevices = onOpenDevices)
            HardwarePortfolioSection(false, onOpenDevices, onNavigate)
            return@FsScaffold
        }
        // 快捷操作行：实时测量 / 微体检 / 设备设置
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each triple holds a title, a subtitle and a click handler; equal weights split the
            // row width three ways.
            listOf(
                Triple("实时测量", "单指标", onOpenMeasure),
                Triple("微体检", "多指标", onOpenMicroCheck),
                Triple("设备设置", "校准/固件", onOpenSettings),
            ).forEach { (title, sub, click) ->
                Column(
                    modifier = Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.card)
                        .clickable { click() }.padding(horizontal = 8.dp, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(title, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                    Text(sub, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                }
            }
        }

        // Picking a device changes selectedMac, which restarts the selection and reconnect effects
        // above.
        if (devices.size > 1) DeviceSelectorRow(devices, current) { mac -> locator.domain.selectDevice(mac) }
        val syncState by locator.scheduler.syncState.collectAsState()
        val scope = rememberCoroutineScope()
        // A device with no sync time counts as 0, so maxOf takes the scheduler's time.
        val deviceLastSync = current.lastSyncAt?.toEpochMilli() ?: 0L
        val mostRecentSync = maxOf(syncState.lastSyncAtMillis, deviceLastSync)
        // The history card shows while a bound device is syncing, whenever any metric failed
        // (connected or not), or when a bound device has never synced. Example: a bound device,
        // the scheduler idle, no failures and both sync times 0 gives true.
        val syncing = (syncState.running && current.state == BindState.BOUND) ||
            syncState.failedMetrics.isNotEmpty() ||
            (current.state == BindState.BOUND && mostRecentSync == 0L)

        /** 手动同步历史：未连接时只提示；同步完成后刷新实时指标并提示同步结果。 */
        fun syncHistory() {
            if (current.state != BindState.BOUND) { toast("设备已断开，请先重新连接后再同步历史"); return }
            // join waits for the sync job to finish, so the refresh and the toast reflect the
            // final sync state; the scope is cancelled when the screen leaves composition.
            scope.launch { locator.scheduler.syncNow(current.mac).join(); locator.liveMetrics.refreshNow(); toast(locator.scheduler.syncState.value.message) }
        }

        // The rwfit branch returns early, so the header card, evidence strip and action rows below
        // never appear for these devices.
        if (current.vendor == "rwfit") {
            if (syncing) HistorySyncCard(syncState = syncState, lastSyncAtMillis = mostRecentSync, connected = current.state == BindState.BOUND, onSync = { syncHistory() })
            DeviceHealthCard(current)
            RecentMeasurementsCard(latest, current, onOpenMeasure, onOpenTrends)
            CapabilitySamplingCard(current, onOpenSettings)
            // The trailing lambda bumps accentRefreshTick so that a theme change made inside takes
            // effect here.
            BraceletDeviceContent(current, onOpenMonitor, onOpenExtra, onOpenAbout, onOpenSupport, onOpenKnowledge, onOpenCamera, onOpenSettings, onOpenMeasure, onOpenMicroCheck, onOpenTrends) { accentRefreshTick++ }
            HardwarePortfolioSection(current.state == BindState.BOUND, onOpenDevices, onNavigate)
            return@FsScaffold
        }
        // The trailing lambda reconnects and names the device by model, or by name when the model
        // is null.
        DeviceHeadCard(current, mostRecentSync, onOpenSettings) {
            locator.domain.reconnect(current.mac)
            val brand = current.model ?: current.name
            toast("正在重新连接 $brand")
        }
        DeviceHealthCard(current)
        // 睡眠、心率、血氧一行证据徽章
        run {
            // Picks the newest positive-valued sample for this device, comparing addresses
            // ignoring case; null leaves that badge without a level.
            fun latestOf(key: String): SampleEntity? =
                latest[key].orEmpty().filter { it.mac.equals(current.mac, ignoreCase = true) }
                    .filter { it.value > 0.0 }.maxByOrNull { it.observedAtMillis }

            val s = latestOf("sleep_summary"); val hr = latestOf("hr"); val ox = latestOf("spo2")
            FsEvidenceStrip(
                items = listOf(
                    "采集·睡眠" to s?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) },
                    "同步·心率" to hr?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) },
                    "校准·血氧" to ox?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) },
                ),
                modifier = Modifier.padding(horizontal = 2.dp),
            )
        }
        RecentMeasurementsCard(latest, current, onOpenMeasure, onOpenTrends)
        CapabilitySamplingCard(current, onOpenSettings)
        if (syncing) {
            HistorySyncCard(syncState = syncState, lastSyncAtMillis = mostRecentSync, connected = current.state == BindState.BOUND, onSync = { syncHistory() })
        }
        // 常用功能：查找设备 + 相机
        FsGroupLabel("常用功能")
        PlainCard {
            // The lookup runs only for a bound device; its result comes back as an event toasted
            // by the first effect.
            DeviceActionRow(Icons.Default.Search, "查找设备") { if (current.state != BindState.BOUND) toast("设备未连接：请先回连后再查找设备") else locator.domain.findDevice(current.mac) }
            DeviceActionRow(Icons.Default.PhotoCamera, "相机", onOpenCamera)
        }
        FsGroupLabel("设置")
        PlainCard { FsListRow("设备设置与校准", "健康监测 · 闹钟与提醒 · 屏幕与佩戴 · 固件与设备信息", showChevron = true, onClick = onOpenSettings) }
        // The portfolio section gets the current device's bound state.
        HardwarePortfolioSection(current.state == BindState.BOUND, onOpenDevices, onNavigate)
    }
}
