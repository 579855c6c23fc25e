/*
 * Builds the device settings page from the active device in DeviceSession and from the device list
 * and selected MAC exposed by the locator's domain flows. It resolves one target MAC and passes it
 * into click handlers that send find, power-off, restart and factory-reset commands, or open the
 * camera sub-page. Restart and factory reset share one resetState: a tap stores the kind, which
 * opens the bottom sheet, and confirming or dismissing sets it back to null. Each command handler
 * checks the MAC first and shows a toast instead of sending when it is null.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.device.DeviceSession
import com.vellenex.app.core.ui.FsBottomSheet
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.core.ui.device.AttachedFeaturesCard
import com.vellenex.app.core.ui.device.OtaCard
import com.vellenex.app.domain.BindState
import java.time.Instant

/** 方法断点说明文案。 */
private const val BREAKPOINT_NOTE =
    "设置变更会形成方法变化记录：采样间隔、校准值、固件版本变化都会在趋势页标注方法断点，" +
        "断点前后不直接比较按设备推算值。"

/** 设置页脚注文案。 */
private const val SETTINGS_FOOTNOTE =
    "全天监测时段固定 0:00–23:59（设备不支持修改）；心率 / 体温间隔 30/60 分钟可选；" +
        "血氧 / HRV / 压力 / 血糖 / 血压为固定 60 分钟仅可开关；本列表按当前型号设备能力裁剪，" +
        "不支持的能力不出现。开启自动监测会增加耗电、缩短续航。"

/**
 * 设备设置：设备切换 → 当前设备头部 → OTA 卡 → 挂载功能卡 → 功能设置 → 快捷操作（查找/拍照）
 * → 其它（复位/关机/恢复出厂）→ 方法断点说明。复位与恢复出厂经底抽屉二次确认后按 MAC 下发。
 *
 * @param onNavigate 跳转二级子页（如拍照遥控）。
 */
@Composable
fun DeviceSettingsScreen(
    onBack: () -> Unit,
    onOpenDevices: () -> Unit,
    onOpenDeviceManage: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Every action handler below reports through this toast, including when no device is
    // connected.
    val toast = LocalFsToast.current
    // 当前激活设备及其型号。
    val current = DeviceSession.current
    val currentModel = DeviceSession.currentModel
    val locator = LocalLocator.current
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()

    // 选中的已绑定设备的 MAC，未选中已绑定设备时取最近同步的；null = 未连接设备。
    val boundDevices = devices.filter { it.state == BindState.BOUND }
    // The selected MAC is matched case-insensitively, so "aa:bb" matches a stored "AA:BB".
    // Otherwise the bound device with the latest lastSyncAt wins, and a null sync time counts as
    // EPOCH so never-synced devices lose. With no bound devices the result is null.
    val mac = (boundDevices.firstOrNull { it.mac.equals(selectedMac, ignoreCase = true) }
        ?: boundDevices.maxByOrNull { it.lastSyncAt ?: Instant.EPOCH })
        ?.mac
    current.modelId

    // 待确认的危险操作；非 null 时打开底抽屉。
    val resetState = remember { mutableStateOf<ResetKind?>(null) }
    // 头部状态行：连接状态 + 电量；无对应记录 = 未连接。
    val bound = devices.firstOrNull { it.mac.equals(mac, ignoreCase = true) }
    val connected = bound?.state == BindState.BOUND
    // For a null batteryPercent the percentage is left off. For 80 the connected line reads "已连接 ·
    // 80%", and the chip uses Jade only when connected, otherwise Gold.
    val statusLine = when {
        bound == null -> "未连接 · 先绑定设备"
        !connected -> bound.batteryPercent?.let { "已断连 · $it%" } ?: "已断连"
        else -> bound.batteryPercent?.let { "已连接 · $it%" } ?: "已连接"
    }

    // Sections are emitted in page order, with the dangerous actions placed after the quick
    // actions and before the closing note.
    FsScaffold(
        header = {
            FsHealthHero(
                eyebrow = "监测 · 设备设置",
                title = "设备设置",
                subtitle = "设置项按型号设备能力裁剪，危险操作在页末",
                onBack = onBack,
                trailing = {
                    FsStatusChip(statusLine, if (connected) FsTone.Jade else FsTone.Gold)
                },
            )
        },
        topBar = {},
        bottomBar = {},
    ) {
        // 设备切换：用户的已绑定设备，选中的即指令发往的设备。
        bound?.let { DeviceSelectorRow(boundDevices, it) { m -> locator.domain.selectDevice(m) } }

        // 当前设备头部。
        DeviceSettingsDeviceHeaderSection(
            current = current,
            currentModel = currentModel,
        )

        // OTA 卡（复用 core OtaCard）。
        currentModel?.let { m ->
            OtaCard(model = m) {
                // The OTA card only appears when currentModel is non-null, so this button is
                // hidden when no model is known.
                FsButtonGhost(
                    "前往绑定与固件（OTA）",
                    onOpenDevices,
                    Modifier.fillMaxWidth(),
                )
            }
        }

        // 挂载功能卡（仅有型号时显示）。
        currentModel?.let { AttachedFeaturesCard(it) }

        // 功能设置。
        DeviceSettingsFunctionSection(onNavigate = onNavigate)

        // Keying remember on mac, toast and locator rebuilds the lambda when the target device
        // changes, so a click never sends to a MAC captured earlier.
        val findDevice = remember(mac, toast, locator) {
            {
                if (mac == null) {
                    toast("请先在设备中心连接设备，再使用查找设备")
                } else {
                    locator.domain.findDevice(mac)
                    toast("已发送查找指令：设备将震动/亮屏提示（取决于型号能力）")
                }
            }
        }
        // The camera route is opened only once a MAC exists; otherwise the user is pointed to the
        // device center.
        val photoRemote = remember(mac, toast, onNavigate) {
            {
                if (mac == null) {
                    toast("请先在设备中心连接设备，再使用拍照遥控")
                } else {
                    onNavigate("app/device/camera")
                }
            }
        }
        DeviceSettingsQuickActionsSection(onFindDevice = findDevice, onOpenCamera = photoRemote)

        // 复位/恢复出厂先经底抽屉确认；关机直接下发。
        val reset = remember { { resetState.value = ResetKind.Reset } }
        // Power-off is sent straight away without the confirmation sheet, unlike restart and
        // factory reset.
        val powerOff = remember(mac, locator, toast) {
            {
                if (mac != null) {
                    locator.domain.powerOff(mac)
                    toast("关机指令已发送；已同步记录不受影响")
                } else {
                    toast("未连接真机：无法发送关机指令")
                }
            }
        }
        // These setters only write resetState, which is itself remembered, so they need no
        // remember keys.
        val factory = remember { { resetState.value = ResetKind.Factory } }
        DeviceSettingsOtherSection(
            onReset = reset,
            onPowerOff = powerOff,
            onFactoryReset = factory,
        )

        // The breakpoint note always closes the page, whatever the device state.
        JadeInfoCard(BREAKPOINT_NOTE)
    }

    // 危险操作确认底抽屉。
    val kind = resetState.value
    // The sheet's visibility is derived solely from resetState, so any path that nulls it closes
    // the sheet.
    FsBottomSheet(
        open = kind != null,
        onDismiss = { resetState.value = null },
        title = if (kind == ResetKind.Factory) "恢复出厂设置" else "复位设备",
    ) {
        // The state is cleared before the MAC check, so the sheet closes even when the command
        // cannot be sent.
        val doReset = remember(mac, locator, toast) {
            {
                resetState.value = null
                if (mac != null) {
                    locator.domain.restartDevice(mac)
                    toast("已发送复位指令；若设备不支持将无响应")
                } else {
                    toast("未连接真机：无法发送复位指令")
                }
            }
        }
        // Factory reset follows the same order as restart: close the sheet first, then send or
        // report that no device is connected.
        val doFactory = remember(mac, locator, toast) {
            {
                resetState.value = null
                if (mac != null) {
                    locator.domain.factoryReset(mac)
                    toast("已发送恢复出厂指令：按厂商恢复策略执行")
                } else {
                    toast("未连接真机：无法发送恢复出厂指令")
                }
            }
        }
        // The content receives the nullable kind and the two confirm callbacks, and picks which
        // confirmation to show from kind.
        DeviceSettingsResetSheetContent(
            kind = kind,
            onClose = { resetState.value = null },
            onConfirmReset = doReset,
            onConfirmFactory = doFactory,
        )
    }
}

/** 玉色信息卡：信息图标 + 说明文字。 */
@Composable
private fun JadeInfoCard(text: String) {
    // Clip and border use the same card shape, so the tint and the outline follow identical
    // corners; the outline is the brand color at 20% alpha.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.brandTint)
            .border(1.dp, FsTheme.colors.brand.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.card))
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The icon is decorative with no content description; the text beside it carries the
        // meaning.
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand,
        )
        // A 20sp line height spaces the multi-line notes this card is given, such as the
        // breakpoint text.
        Text(
            text = text,
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
            color = FsTheme.colors.brandDark,
        )
    }
}
