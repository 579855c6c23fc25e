/*
 * Renders the device hub: it picks which device to show, keeps the selection sensible, reconnects
 * and syncs, and turns vendor events into toasts. DeviceHubScreen collects the device list,
 * selected MAC, live metrics, auto-measure configs and domain events from the locator. It runs
 * side effects for reading settings, choosing a default selection after a short wait and one
 * automatic reconnect, then passes the resolved device and callbacks to DeviceHubBody.
 * DeviceHubBody lays out an empty state, the rwfit bracelet layout or the default layout, and
 * hands sync and connect work to syncHistory and connectDevice. The reconnectingTarget state is
 * shared: connectDevice sets it through onReconnecting, and the event effect clears it on
 * Connected or on a connection error.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.core.design.FsDeviceTheme
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsHeroCard
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.SampleEntity
import java.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 设备中心：展示当前设备的连接、采集状态与常用入口；vendor=rwfit 的手链使用手链专属内容。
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
    val scheduledMetrics by locator.liveMetrics.byMetric.collectAsState()
    // MAC of a reconnect the user started through connectDevice; while it is non-null, a matching
    // Connected event produces the success toast exactly once, because the handler resets it to
    // null.
    var reconnectingTarget by remember { mutableStateOf<String?>(null) }
    var autoPicked by remember { mutableStateOf(false) }
    // Keyed on selectedMac, so the flag starts again at false whenever the selection changes. The
    // reconnect effect below therefore tries at most once per selected device while this screen
    // stays composed.
    var autoReconnectTried by remember(selectedMac) { mutableStateOf(false) }
    // 默认设备：最近同步的已绑定设备，其次最近同步的任意设备，最后列表首项
    val device = devices.filter { it.state == BindState.BOUND }.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        ?: devices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH } ?: devices.firstOrNull()
    // The explicit selection wins only if its MAC is still in the list; a null or stale
    // selectedMac falls back to the computed default, which is null only when the list is empty.
    val selected = devices.firstOrNull { it.mac == selectedMac } ?: device
    // 当前设备的自动监测配置
    val autoConfigs by locator.domain.autoMeasureSettings.collectAsState()
    // Keyed on both MAC and bind state, so settings are re-read when the shown device becomes
    // BOUND after a reconnect; devices that are not bound are skipped.
    LaunchedEffect(selected?.mac, selected?.state) {
        val mac = selected?.mac ?: return@LaunchedEffect
        if (selected.state == BindState.BOUND) locator.domain.readAutoMeasureSettings(mac)
    }
    val context = LocalContext.current
    // The preferences are opened once per composition, and the theme is stored per device under a
    // key built from its MAC.
    val themePrefs = remember { context.getSharedPreferences("vellenex_device_ui", Context.MODE_PRIVATE) }
    var themeVersion by remember { mutableStateOf(0) }
    // Reading preferences is cached, and themeVersion is in the key so that onThemeChanged
    // (themeVersion++) forces a fresh read after the user picks a theme; non-rwfit devices always
    // get null. When nothing is stored for the MAC, the default value is the one mapped to
    // blackBg.
    val customTheme = remember(themeVersion, selected?.mac) {
        if (selected?.vendor == "rwfit") themePrefs.getString("theme_${selected?.mac}", "黑色") else null
    }
    // Any theme name other than the two known ones, and null for other vendors, leaves the
    // scaffold background unset.
    val customBg = when (customTheme) {
        "黑色" -> FsDeviceTheme.blackBg
        "粉色" -> FsDeviceTheme.pinkBg
        else -> null
    }
    // 查找设备、重连成功与连接类错误事件转为提示
    val domainEvent by locator.domain.events.collectAsState()
    // The effect reruns only when the event value changes. An equal event
    // repeated back to back does not produce a second toast.
    LaunchedEffect(domainEvent) {
        when (val event = domainEvent) {
            is VendorEvent.FindDeviceState -> {
                // MACs are compared without case; with no device shown, equals(null) is false and
                // no toast appears.
                if (event.mac.equals(selected?.mac, ignoreCase = true)) {
                    // Unknown state strings map to null, and the let below then skips the toast.
                    val message = when (event.state) {
                        "finding" -> "正在查找设备…"
                        "found" -> "已找到设备（设备会振动或亮屏）"
                        "not_found" -> "未找到设备，请靠近后重试"
                        "unsupported" -> "当前设备不支持查找功能"
                        else -> null
                    }
                    message?.let { toast(it) }
                }
            }
            is VendorEvent.Connected -> {
                // Connected events for devices the user did not ask to reconnect are ignored, and
                // so is a second one after the target was cleared.
                if (event.mac.equals(reconnectingTarget, ignoreCase = true)) {
                    reconnectingTarget = null
                    toast("已重新连接设备，可以开始测量与同步")
                }
            }
            is VendorEvent.Error -> {
                // Only connection-related failures surface here. Clearing the target means a later
                // Connected for that MAC will not announce success.
                if (event.op in setOf("connect", "reconnect", "scan")) {
                    reconnectingTarget = null
                    toast(event.message)
                }
            }
            else -> Unit
        }
    }
    // 设备列表加载后稍等片刻，再决定默认展示的设备。
    LaunchedEffect(device?.mac, selectedMac, devices.size) {
        if (devices.isEmpty()) return@LaunchedEffect
        delay(800)
        // Reads the flow's current value after the delay instead of the snapshot captured at
        // launch, which may be stale by then.
        val latest = locator.domain.devices.value
        val current = latest.firstOrNull { it.mac == selectedMac }
        // 默认展示：最近同步的已绑定设备；没有已绑定设备才退到最近同步的设备
        val target = latest.filter { it.state == BindState.BOUND }
            .maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
            ?: latest.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH }
        // The automatic correction runs only once per screen instance, so a manual choice made
        // afterwards is not overridden.
        if (!autoPicked) {
            // 当前选中未绑定且比默认设备更久未同步时，改选默认设备
            val needFix = current != null && target != null && current.mac != target.mac && current.state != BindState.BOUND &&
                (current.lastSyncAt ?: Instant.EPOCH) < (target.lastSyncAt ?: Instant.EPOCH)
            // A null current (no selection, or a MAC no longer listed) always selects the target,
            // even though its MAC may be null for an empty list.
            if (current == null || needFix) locator.domain.selectDevice(target?.mac)
            autoPicked = true
        }
        // Device info for the default target is refreshed on every run, not just the first.
        target?.mac?.let { locator.domain.readDeviceInfo(it) }
    }
    // 进入 hub 且当前选中设备已断开时，自动重连一次。
    LaunchedEffect(selectedMac) {
        val mac = selectedMac ?: return@LaunchedEffect
        // Info is read for every newly selected MAC before the once-only guard, so switching
        // devices always refreshes it.
        locator.domain.readDeviceInfo(mac)
        if (autoReconnectTried) return@LaunchedEffect
        autoReconnectTried = true
        // Unknown MACs give a null state, which is not DISCONNECTED, so only a known, disconnected
        // device is reconnected.
        if (locator.domain.devices.value.firstOrNull { it.mac.equals(mac, true) }?.state != BindState.DISCONNECTED) return@LaunchedEffect
        // Without an enabled adapter, reconnect cannot succeed, so the user is asked to enable
        // Bluetooth and the attempt is spent.
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter == null || !adapter.isEnabled) {
            toast("手机蓝牙未开启：请打开蓝牙后点右上角刷新重连")
            return@LaunchedEffect
        }
        locator.domain.reconnect(mac)
        // 每秒检查一次，最多 55 秒；仍断开才提示未成功。
        repeat(55) {
            delay(1000)
            // Returns as soon as the state leaves DISCONNECTED, whether it became BOUND or
            // anything else.
            if (locator.domain.devices.value.firstOrNull { it.mac.equals(mac, true) }?.state != BindState.DISCONNECTED) return@LaunchedEffect
        }
        // The failure toast appears only if the device is still disconnected after the full 55
        // one-second checks.
        if (locator.domain.devices.value.firstOrNull { it.mac.equals(mac, true) }?.state == BindState.DISCONNECTED) {
            toast("自动重连未成功：请确认戒指已开机并在附近，未被其他手机或官方 HRing 占用，再点「重新连接」")
        }
    }

    // The title, nav label and background all switch on vendor == "rwfit"; customBg is null for
    // every other vendor.
    FsScaffold(
        topBar = {
            FsHeroCard {
                Text(
                    "设备 · 连接与采集状态",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.onBrandText.copy(alpha = 0.62f),
                )
                Text(
                    if (selected?.vendor == "rwfit") "智能手链" else "AI 戒指",
                    style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.onBrandText,
                )
            }
        },
        bottomBar = { FsNavChrome("app/device-hub", Modifier, null, if (selected?.vendor == "rwfit") "智能手链" else "AI 戒指") },
        background = customBg,
    ) {
        // onReconnecting writes reconnectingTarget in this composable, which links DeviceHubBody's
        // connect button to the Connected toast above.
        DeviceHubBody(
            device = selected,
            onOpenMonitor = onOpenMonitor,
            onOpenExtra = onOpenExtra,
            onOpenAbout = onOpenAbout,
            onOpenDevices = onOpenDevices,
            onOpenSupport = onOpenSupport,
            onOpenKnowledge = onOpenKnowledge,
            onOpenCamera = onOpenCamera,
            onOpenSettings = onOpenSettings,
            onOpenMeasure = onOpenMeasure,
            onOpenMicroCheck = onOpenMicroCheck,
            onOpenTrends = onOpenTrends,
            onNavigate = onNavigate,
            toast = toast,
            locator = locator,
            devices = devices,
            autoConfigs = autoConfigs,
            scheduledMetrics = scheduledMetrics,
            context = context,
            onThemeChanged = { themeVersion++ },
            onReconnecting = { reconnectingTarget = it },
        )
    }
}

@Composable
private fun DeviceHubBody(
    device: DeviceRecord?,
    onOpenMonitor: () -> Unit, onOpenExtra: () -> Unit,
    onOpenAbout: () -> Unit, onOpenDevices: () -> Unit, onOpenSupport: () -> Unit,
    onOpenKnowledge: () -> Unit, onOpenCamera: () -> Unit, onOpenSettings: () -> Unit,
    onOpenMeasure: () -> Unit, onOpenMicroCheck: () -> Unit, onOpenTrends: () -> Unit, onNavigate: (String) -> Unit, toast: (String) -> Unit,
    locator: ServiceLocator, devices: List<DeviceRecord>,
    autoConfigs: List<AutoMeasureConfig>,
    scheduledMetrics: Map<String, List<SampleEntity>>,
    context: Context, onThemeChanged: () -> Unit, onReconnecting: (String) -> Unit,
) {
    // With no device, only the empty state and an unbound hardware section are shown, and the body
    // returns before reading sync state.
    if (device == null) {
        DeviceEmptyState(onOpenDevices)
        HardwarePortfolioSection(false, onOpenDevices, onNavigate)
        return
    }
    // 快捷入口：实时测量 / 微体检 / 设备设置
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
        // Each Triple is destructured into label, hint and click action; weight(1f) gives the
        // three tiles equal width.
        for ((title, hint, action) in listOf(
            Triple("实时测量", "单指标", onOpenMeasure),
            Triple("微体检", "多指标", onOpenMicroCheck),
            Triple("设备设置", "校准/固件", onOpenSettings),
        )) {
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.card)
                    .clickable { action() }.padding(horizontal = 8.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                Text(hint, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    }
    // 多设备切换：2 台及以上才显示
    if (devices.size > 1) {
        // Selecting here writes selectedMac, which restarts the screen's selection and reconnect
        // effects.
        DeviceSelectorRow(devices, device) { mac -> locator.domain.selectDevice(mac) }
    }
    val syncState by locator.scheduler.syncState.collectAsState()
    val scope = rememberCoroutineScope()
    // 同步卡片：同步进行中（设备在线）、有失败指标，或已绑定但从未同步时显示。
    val lastSyncAt = syncState.lastSyncAtMillis.coerceAtLeast(device.lastSyncAt?.toEpochMilli() ?: 0L)
    // The card appears while a sync runs on a bound device, when any metric failed (even if
    // disconnected), or when a bound device has never synced (lastSyncAt == 0).
    val showSyncBusy = (syncState.running && device.state == BindState.BOUND) || syncState.failedMetrics.isNotEmpty() || (device.state == BindState.BOUND && lastSyncAt == 0L)
    // The bracelet layout puts the sync card first and returns early, so the head card, quality
    // strip and common actions below appear only for other vendors.
    if (device.vendor == "rwfit") {
        if (showSyncBusy) HistorySyncCard(syncState, lastSyncAt, device.state == BindState.BOUND) { syncHistory(device, toast, scope, locator) }
        DeviceHealthCard(device)
        val supportsAuto = locator.domain.supportsAutoMeasure(device.mac)
        // Counts only heart-rate samples from this device (MAC compared without case) with a
        // positive value; zero readings do not hide the notice.
        val liveHasHeartRate = (scheduledMetrics["hr"] ?: emptyList()).any { it.mac.equals(device.mac, true) && it.value > 0.0 }
        // onOpenMonitor serves as the enable action and onOpenDevices as the reconnect action of
        // the notice.
        HeartRateCaptureNotice(autoConfigs, supportsAuto, device.state == BindState.BOUND, liveHasHeartRate, onOpenMonitor, onOpenMeasure, onOpenDevices)
        RecentMeasurementsCard(scheduledMetrics, device, onOpenMeasure, onOpenTrends)
        CapabilitySamplingCard(device, onOpenSettings)
        BraceletDeviceContent(
            device, onOpenMonitor, onOpenExtra, onOpenAbout, onOpenSupport, onOpenKnowledge,
            onOpenCamera, onOpenSettings, onOpenMeasure, onOpenMicroCheck, onOpenTrends, onThemeChanged,
        )
        HardwarePortfolioSection(device.state == BindState.BOUND, onOpenDevices, onNavigate)
        return
    }
    // The head card's connect action goes through connectDevice, which checks Bluetooth and
    // permissions before reconnecting.
    DeviceHeadCard(device, lastSyncAt, onOpenAbout) { connectDevice(context, toast, onReconnecting, device, locator) }
    DeviceHealthCard(device)
    val supportsAuto = locator.domain.supportsAutoMeasure(device.mac)
    val liveHasHeartRate = (scheduledMetrics["hr"] ?: emptyList()).any { it.mac.equals(device.mac, true) && it.value > 0.0 }
    HeartRateCaptureNotice(autoConfigs, supportsAuto, device.state == BindState.BOUND, liveHasHeartRate, onOpenMonitor, onOpenMeasure, onOpenDevices)
    val sleep = latestOf(scheduledMetrics, device, "sleep_summary")
    val hr = latestOf(scheduledMetrics, device, "hr")
    val spo2 = latestOf(scheduledMetrics, device, "spo2")
    // A metric with no usable sample passes a null level to the strip.
    FsEvidenceStrip(listOf("睡眠质量" to sleep?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) }, "心率质量" to hr?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) }, "血氧质量" to spo2?.let { evidenceLevelOf(it.qualityCode, it.vendorDerived) }), Modifier.padding(horizontal = 2.dp))
    RecentMeasurementsCard(scheduledMetrics, device, onOpenMeasure, onOpenTrends)
    CapabilitySamplingCard(device, onOpenSettings)
    if (showSyncBusy) HistorySyncCard(syncState, lastSyncAt, device.state == BindState.BOUND) { syncHistory(device, toast, scope, locator) }
    FsGroupLabel("常用功能")
    // Finding needs a BOUND device; the result comes back as a FindDeviceState event that the
    // screen's event effect turns into a toast.
    PlainCard { DeviceActionRow(Icons.Default.Search, "查找设备") { if (device.state != BindState.BOUND) toast("设备未连接：请先回连后再查找设备") else locator.domain.findDevice(device.mac) }; DeviceActionRow(Icons.Default.PhotoCamera, "相机", onOpenCamera) }
    FsGroupLabel("设置")
    PlainCard { FsListRow(title = "设备设置与校准", subtitle = "健康监测 · 闹钟与提醒 · 屏幕与佩戴 · 固件与设备信息", showChevron = true, onClick = onOpenSettings) }
    HardwarePortfolioSection(device.state == BindState.BOUND, onOpenDevices, onNavigate)
}

/**
 * Plain function, not composable: the work is launched in the body's remembered scope, so it is
 * cancelled if the body leaves composition.
 */
private fun syncHistory(device: DeviceRecord, toast: (String) -> Unit, scope: CoroutineScope, locator: ServiceLocator) {
    if (device.state != BindState.BOUND) {
        toast("设备已断开，请先重新连接后再同步历史")
        return
    }
    scope.launch {
        // join waits for the sync job to end before refreshing live metrics, so the refresh and
        // the final toast reflect the finished sync.
        locator.scheduler.syncNow(device.mac).join()
        locator.liveMetrics.refreshNow()
        // Reports whatever message the scheduler's state holds after the job, whether it succeeded
        // or failed.
        toast(locator.scheduler.syncState.value.message)
    }
}

/**
 * Checks run in order (adapter, then permissions), and each failure shows its own toast and stops
 * without touching reconnectingTarget.
 */
private fun connectDevice(context: Context, toast: (String) -> Unit, onReconnecting: (String) -> Unit, device: DeviceRecord, locator: ServiceLocator) {
    val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
    if (adapter == null || !adapter.isEnabled) {
        toast("手机蓝牙未开启：请打开蓝牙后再重新连接")
        return
    }
    if (!BlePermissions.allGranted(context)) {
        toast("缺少连接设备所需的权限：请在系统设置中允许本应用使用附近的设备")
        return
    }
    // The target is recorded before the reconnect starts, so a Connected event that arrives at
    // once still matches it.
    onReconnecting(device.mac)
    locator.domain.reconnect(device.mac)
}

/**
 * Ignores other devices and non-positive values, then takes the newest by observedAtMillis.
 * Example: values 0 at t=5 and 72 at t=3 return the t=3 sample; with none left, it returns null.
 */
private fun latestOf(metrics: Map<String, List<SampleEntity>>, device: DeviceRecord, key: String): SampleEntity? = metrics[key].orEmpty().filter { it.mac.equals(device.mac, true) && it.value > 0.0 }.maxByOrNull { it.observedAtMillis }

/**
 * Shown only when the device supports auto-measure and no positive heart-rate sample exists. The
 * reason text and the action label are chosen by the same precedence (disconnected first, then
 * missing config, then closed switch), and the click handler follows that same order, so the label
 * always matches what the tap does.
 */
@Composable
private fun HeartRateCaptureNotice(
    configs: List<AutoMeasureConfig>, supportsAuto: Boolean, bound: Boolean,
    hasHeartRate: Boolean, onEnable: () -> Unit, onMeasure: () -> Unit, onReconnect: () -> Unit = {},
) {
    if (hasHeartRate || !supportsAuto) return
    // A null config means no heart-rate setting was read; it is treated like a closed switch for
    // the action ("enable"), but it gets its own reason text.
    val hr = configs.firstOrNull { it.type == AutoMeasureType.HEART_RATE }
    val reason = when {
        !bound -> "戒指已断开：回连后自动监测才会继续。"
        hr == null -> "未读取到心率自动监测设置；去「健康与监测」确认开启。"
        !hr.open -> "心率自动监测已关闭；开启后设备才会自动记录心率。"
        else -> "自动监测已开启，但还没有心率记录；请确认佩戴贴合，或立即测量一次。"
    }
    val action = when {
        !bound -> "去回连 ›"
        hr?.open == true -> "立即测量 ›"
        else -> "去开启 ›"
    }
    FsSectionCard {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("心率采集", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                Text(reason, Modifier.padding(top = 2.dp), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f))
            }
            Text(
                action,
                Modifier.clickable {
                    if (!bound) onReconnect()
                    else if (hr?.open == true) onMeasure() else onEnable()
                }.padding(start = 8.dp),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.brand,
            )
        }
    }
}
