/*
 * Builds the device screen for automatic-measurement settings and calibration, reading everything
 * from the shared domain layer through the locator. The active device is picked from the device
 * list, and on entry its auto-measure settings and, where supported, its multi-point glucose
 * calibration are read from the device. Each item's displayed value comes from a local override
 * map, then the settings read back from the device, then a default. Edits go through update, which
 * records an override and sends the change; the next settings emission clears the overrides.
 * Dialogs for time slots, intervals and calibration are driven by nullable state holders that the
 * section callbacks set and the dialogs reset.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.ServiceLocator
import com.vellenex.app.ble.AutoMeasureConfig
import com.vellenex.app.ble.AutoMeasureType
import com.vellenex.app.ble.BgMultiCalibration
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 检测要素子页：自动测量设置 + 数据校准入口。
 *
 * 可设置的监测项由 [supportedTypes] 按设备能力给出，设备不支持的项不展示；
 * 多点血糖校准入口仅在设备声明 `bloodGlucoseMultipleAdjusting` 能力时出现。
 * 改动经 [update] 下发到设备，断开时只提示、不套用本地改动。
 */
@Composable
fun DeviceMonitorScreen(onBack: () -> Unit, onDeviceAction: () -> Unit = {}, onNavigate: (String) -> Unit) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val devices by locator.domain.devices.collectAsState()
    val settings by locator.domain.autoMeasureSettings.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // Picks the device in this order: the one matching the selected address, then the first bound
    // device, then any device. With no devices, record is null and the screen shows the bind
    // prompt.
    val record = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    val mac = record?.mac
    val connected = record?.state == BindState.BOUND
    val supportsAutoMeasure = record?.let { locator.domain.supportsAutoMeasure(it.mac) } == true
    val events by locator.domain.events.collectAsState()
    // Local edits keyed by measurement type. They take precedence over device values until the
    // device reports settings again.
    val overrides = remember { mutableStateOf<Map<AutoMeasureType, AutoMeasureConfig>>(emptyMap()) }
    val loading = remember { mutableStateOf(false) }
    var calibrationKind by remember { mutableStateOf<CalibrationKind?>(null) }
    // A non-null value here opens the matching dialog below the scaffold. The dialog's dismiss or
    // confirm sets it back to null.
    val timeSlotConfig = remember { mutableStateOf<AutoMeasureConfig?>(null) }
    val intervalConfig = remember { mutableStateOf<AutoMeasureConfig?>(null) }
    // 设备端多点血糖校准配置；null 表示尚未读到。
    val bgMultiCalibration by locator.domain.bgMultiCalibration.collectAsState()
    var showBgMulti by remember { mutableStateOf(false) }
    val supportsBgMulti = record?.capabilities?.any { it.code == "bloodGlucoseMultipleAdjusting" && it.supported } == true

    // 进入页面时读取一次多点血糖校准（仅在支持且已连接时）。
    LaunchedEffect(mac, supportsBgMulti, connected) {
        if (mac != null && supportsBgMulti && connected) locator.domain.readMultiBgCalibration(mac)
    }

    // 进入时读取设备端自动测量设置。
    LaunchedEffect(mac) {
        mac?.let {
            loading.value = true
            try {
                // The reference is kept so the wait below can match only a newly emitted list,
                // compared by identity, rather than the list already held.
                val before = locator.domain.autoMeasureSettings.value
                locator.domain.readAutoMeasureSettings(it)
                // The read only sends the request, so the notice stays until the device's settings
                // arrive, at most 3 seconds.
                if (connected) withTimeoutOrNull(3000) { locator.domain.autoMeasureSettings.first { s -> s !== before } }
            } finally {
                loading.value = false
            }
        }
    }
    // 监测/校准相关操作失败时以 Toast 提示，不静默。
    LaunchedEffect(events) {
        val event = events
        // Only errors from these operations are shown here; errors from other operations are
        // ignored.
        if (event is VendorEvent.Error &&
            event.op in setOf("autoMeasure", "calibration", "bloodPressure", "bloodGlucose", "bloodComponent")
        ) {
            toast(event.message)
        }
    }
    // 当前生效值：若已被本地改动覆盖，用改动值（UI 立即响应），否则用设备读回值。
    val settingsByType = settings.associateBy { it.type }
    //设备权威值到达后清空本地覆盖，让 UI 回到设备真值。
    LaunchedEffect(settings) { if (settings.isNotEmpty() && overrides.value.isNotEmpty()) overrides.value = emptyMap() }

    FsScaffold(
        hero = {
            FsHealthHero(
                eyebrow = "监测 · 设备",
                title = if (record?.vendor == "rwfit") "健康监测" else "健康与监测",
                subtitle = "自动监测开关与间隔按设备支持的能力发送，结果以设备显示为准",
                onBack = onBack,
                trailing = {
                    FsStatusChip(
                        if (record == null) "未绑定" else if (connected) "已连接" else "已断开",
                        if (connected) FsTone.Jade else FsTone.Gold,
                    )
                },
            )
        },
        topBar = {},
        bottomBar = {},
    ) {
        // This is drawn before the early returns below, so the reading notice also appears above
        // the unbound or disconnected prompts.
        if (loading.value) NoticeCard("正在读取设备自动测量设置…")

        if (record == null) {
            NoticeCard("还没有连接设备。请先在设备页绑定戒指或手链。")
            FsButtonGhost("去绑定设备", onDeviceAction, Modifier.fillMaxWidth())
            return@FsScaffold
        }

        if (!connected) {
            NoticeCard("设备已断开：无法读取或发送监测设置。请先回连设备后再设置。")
            FsButtonGhost("去回连设备", onDeviceAction, Modifier.fillMaxWidth())
            return@FsScaffold
        }

        // Shows the name if it is not blank, else the model, else the address. For example, name
        // null and model "X1" gives "X1"; both blank gives the address.
        Text("当前设备：${(record.name ?: "").ifBlank { record.model ?: "" }.ifBlank { record.mac }}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption)

        if (!supportsAutoMeasure) {
            NoticeCard("当前设备不支持自动测量，不展示不可执行的监测开关。")
            return@FsScaffold
        }

        val types = supportedTypes(record)

        if (types.isEmpty()) {
            NoticeCard("当前设备未同步自动测量设备能力，连接完成后会自动出现可设置项。")
            return@FsScaffold
        }

        // Returns the effective config for one type in this order: override, then device value,
        // then a default with the vendor-based interval. For the bracelet vendor, a BLOOD_OXYGEN
        // setting read as 30 minutes is still returned as 60. For the ring vendor, a BLOOD_OXYGEN
        // item with no device value defaults to 60 and HEART_RATE to 30.
        fun cfg(type: AutoMeasureType): AutoMeasureConfig {
            // 默认间隔：RW 手链除心率/体温外为 60 分钟，Evmero 血氧为 60 分钟，其余为 30 分钟。
            val default = if (
                (record.vendor == "rwfit" && type != AutoMeasureType.HEART_RATE && type != AutoMeasureType.BODY_TEMPERATURE) ||
                (record.vendor == "evmero" && type == AutoMeasureType.BLOOD_OXYGEN)
            ) 60 else 30
            val base = overrides.value[type] ?: settingsByType[type] ?: AutoMeasureConfig(type, intervalMinutes = default)
            // RW 手链非心率/体温项的间隔固定为 60 分钟。
            return if (record.vendor == "rwfit" && type != AutoMeasureType.HEART_RATE && type != AutoMeasureType.BODY_TEMPERATURE) {
                base.copy(intervalMinutes = 60)
            } else {
                base
            }
        }

        // The lambda reads overrides.value only when it is called, so overrides are not a remember
        // key. Children that call it during composition still recompose when the overrides change.
        val stableCfg = remember(record, settingsByType) { { type: AutoMeasureType -> cfg(type) } }
        val stableOnChange = remember(mac, connected, toast, locator) {
            { config: AutoMeasureConfig -> update(mac, connected, toast, locator, overrides, config) }
        }

        // 按 vendor 分发监测项 UI。
        if (record.vendor == "rwfit") {
            // Fixed display order for the bracelet, narrowed to the types the device supports.
            // Types in types that are not in this list are not shown.
            RwfitMonitorSection(
                order = listOf(
                    AutoMeasureType.HEART_RATE,
                    AutoMeasureType.BLOOD_OXYGEN,
                    AutoMeasureType.HRV,
                    AutoMeasureType.STRESS,
                    AutoMeasureType.BODY_TEMPERATURE,
                    AutoMeasureType.BLOOD_PRESSURE,
                    AutoMeasureType.BLOOD_GLUCOSE,
                ).filter { it in types },
                config = stableCfg,
                onToggle = stableOnChange,
                onEditInterval = remember { { c: AutoMeasureConfig -> intervalConfig.value = c } },
            )
            NoticeCard("手链的监测间隔按 RWFit 设备端设置发送（RW `setHealthMonitor`）；设备不支持的监测项不会出现。")
        } else {
            val onEditTimeSlot = remember { { c: AutoMeasureConfig -> timeSlotConfig.value = c } }
            val onEditInterval = remember { { c: AutoMeasureConfig -> intervalConfig.value = c } }
            val onOpenCalibration = remember(connected, toast) { { kind: CalibrationKind -> openCalibration(connected, toast, { calibrationKind = it }, kind) } }
            val bgMultiSummary = multiBgSummary(bgMultiCalibration)
            // The first tap with no config loaded only sends a read request. The dialog opens on a
            // later tap, once bgMultiCalibration is non-null.
            val onReadBgMulti: () -> Unit = remember(connected, toast, bgMultiCalibration, mac, locator) {
                {
                    when {
                        !connected -> toast("设备已断开：校准需回连后操作")
                        bgMultiCalibration != null -> showBgMulti = true
                        else -> {
                            toast("正在读取设备端多点校准配置…")
                            mac?.let { locator.domain.readMultiBgCalibration(it) }
                        }
                    }
                }
            }
            EvmeroMonitorSections(
                visible = types,
                config = stableCfg,
                onToggle = stableOnChange,
                onEditTime = onEditTimeSlot,
                onEditInterval = onEditInterval,
                onCalibration = onOpenCalibration,
                multiPoint = supportsBgMulti,
                bgSummary = bgMultiSummary,
                onOpenMultiBg = onReadBgMulti,
            )
            NoticeCard("监测时间与间隔为设备端真实设置：戒指经 Evmero 自动测量设置发送，手链经 RW 健康监测发送；设备不同步的项不会出现在本页。校准仅修正设备推算偏置，不覆盖原始测量值。")
        }
    }

    timeSlotConfig.value?.let { config ->
        val stableDismiss = remember { { timeSlotConfig.value = null } }
        // The dialog closes after update even when update returns early because the device is
        // disconnected; in that case only the toast reports it.
        val stableConfirm = remember(mac, connected, toast, locator, config) {
            { startMinutes: Int, endMinutes: Int ->
                update(mac, connected, toast, locator, overrides, config.copy(startMinuteOfDay = startMinutes, endMinuteOfDay = endMinutes))
                timeSlotConfig.value = null
            }
        }
        TimeSlotDialog(config, stableDismiss, stableConfirm)
    }
    intervalConfig.value?.let { config ->
        val stableDismiss = remember { { intervalConfig.value = null } }
        // RW（手链）间隔二选一 30/60 分钟；其余设备走 [IntervalDialog]。
        if (record?.vendor == "rwfit") {
            val stableSelect = remember(mac, connected, toast, locator, config) {
                { minutes: Int ->
                    update(mac, connected, toast, locator, overrides, config.copy(intervalMinutes = minutes))
                    intervalConfig.value = null
                }
            }
            // The bracelet offers only 30 or 60 minutes. A non-bracelet device uses the config's
            // stepUnit to choose its interval steps instead.
            IntervalChoiceDialog(config.intervalMinutes, listOf(30, 60), stableDismiss, stableSelect)
        } else {
            val stableSelect = remember(mac, connected, toast, locator, config) {
                { minutes: Int ->
                    update(mac, connected, toast, locator, overrides, config.copy(intervalMinutes = minutes))
                    intervalConfig.value = null
                }
            }
            IntervalDialog(config.intervalMinutes, config.stepUnit, stableDismiss, stableSelect)
        }
    }
    calibrationKind?.let { kind ->
        // 没有设备地址时直接关闭校准对话框。
        if (mac == null) {
            // Assigning state during composition schedules another composition, in which no dialog
            // is drawn.
            calibrationKind = null
        } else {
            val stableDismiss = remember { { calibrationKind = null } }
            val stableConfirm = remember(kind, toast, locator, mac) {
                // Invalid input shows a toast and returns from the labelled lambda before the
                // success toast and the close, so the dialog stays open with the values entered.
                confirm@{ values: Map<String, String> ->
                    when (kind) {
                        CalibrationKind.BloodPressure -> {
                            // Blood pressure expects integer text under the keys "high" and "low".
                            // Input such as "120.5" fails toIntOrNull and is rejected.
                            val high = values["high"]?.toIntOrNull()
                            val low = values["low"]?.toIntOrNull()
                            if (high == null || low == null) { toast("请填写有效的血压参考值"); return@confirm }
                            locator.domain.setBloodPressureCalibration(mac, true, high, low)
                        }
                        CalibrationKind.BloodGlucose -> {
                            val value = values["bg"]?.toFloatOrNull()
                            if (value == null) { toast("请填写有效的血糖参考值"); return@confirm }
                            locator.domain.setBloodGlucoseCalibration(mac, true, value)
                        }
                        CalibrationKind.BloodComponent -> {
                            val uric = values["uric"]?.toFloatOrNull()
                            val tcho = values["tcho"]?.toFloatOrNull()
                            val tag = values["tag"]?.toFloatOrNull()
                            val hdl = values["hdl"]?.toFloatOrNull()
                            val ldl = values["ldl"]?.toFloatOrNull()
                            if (listOf(uric, tcho, tag, hdl, ldl).any { it == null }) { toast("请填写完整的血液成分参考值"); return@confirm }
                            // The non-null assertions follow the check above, which has already
                            // returned if any of the five values is null.
                            locator.domain.setBloodComponentCalibration(mac, true, uric!!, tcho!!, tag!!, hdl!!, ldl!!)
                        }
                    }
                    // This confirms only that the request was sent; a device-side failure arrives
                    // later as a calibration error event and is shown as a toast by the effect
                    // above.
                    toast("${kind.title}已发送到设备")
                    calibrationKind = null
                }
            }
            CalibrationDialog(kind, stableDismiss, stableConfirm)
        }
    }
    // 多点血糖校准编辑对话框；配置尚未读到时不显示。
    if (showBgMulti) {
        val cur = bgMultiCalibration
        // If the flag is set while no config is cached, it is reset so the dialog does not open
        // without data.
        if (cur == null) showBgMulti = false else {
            val stableDismiss = remember { { showBgMulti = false } }
            val stableConfirm = remember(mac, locator) {
                { cfg: BgMultiCalibration -> mac?.let { locator.domain.setMultiBgCalibration(it, cfg) }; showBgMulti = false }
            }
            BgMultiCalibrationDialog(cur, stableDismiss, stableConfirm)
        }
    }
}

/** 下发单个监测项的自动测量设置；设备断开时只提示，不套用本地改动。 */
private fun update(
    mac: String?, connected: Boolean, toast: (String) -> Unit, locator: ServiceLocator,
    overrides: MutableState<Map<AutoMeasureType, AutoMeasureConfig>>, config: AutoMeasureConfig,
) {
    // Without an address, the call returns without a toast and nothing changes.
    if (mac == null) return
    if (!connected) { toast("设备已断开：改动未发送，请回连后重试"); return }
    // A new map is assigned instead of changing the current one, so the state object sees a new
    // value and the items that read it recompose.
    val map = overrides.value.toMutableMap()
    map[config.type] = config
    overrides.value = map
    // The override is set before sending, so the UI shows the new value at once. It stays until
    // the next settings emission clears all overrides.
    locator.domain.setAutoMeasureSetting(mac, config)
    toast("已发送：${config.type.label}")
}

/** 已连接时打开对应的校准对话框，否则提示先回连。 */
private fun openCalibration(
    connected: Boolean, toast: (String) -> Unit, setKind: (CalibrationKind?) -> Unit, kind: CalibrationKind,
) {
    // The dialog state is set only while connected, so a calibration dialog cannot be opened while
    // the device is disconnected.
    if (!connected) { toast("设备已断开：校准需回连后操作"); return }
    setKind(kind)
}
