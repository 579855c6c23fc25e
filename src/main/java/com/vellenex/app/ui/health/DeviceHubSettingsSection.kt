/*
 * Renders the settings section for a paired bracelet: a header card with connection state,
 * firmware, MAC and battery, a card of measurement shortcuts, and a list of settings rows. The
 * low-battery switch, unit format and colour theme are read from a private SharedPreferences file
 * under keys that end in the device MAC, and each change is written back at once, so every device
 * keeps its own values. Unbind, power off and factory reset only set a boolean flag that opens a
 * confirmation AlertDialog; the call into locator.domain happens only from that dialog's confirm
 * button. Navigation rows just invoke the callbacks the caller passes in.
 */
package com.vellenex.app.ui.health

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsListRow
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.LocalLocator
import kotlinx.coroutines.launch

/**
 * Emits the header card, the measurement card, the settings card and any open dialog as sibling
 * composables with no wrapping layout, so the caller's layout decides how they stack.
 */
@Composable
fun BraceletDeviceContent(
    device: DeviceRecord,
    onOpenMonitor: () -> Unit,
    onOpenExtra: () -> Unit,
    onOpenAbout: () -> Unit,
    onOpenSupport: () -> Unit,
    onOpenKnowledge: () -> Unit,
    onOpenCamera: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenMeasure: () -> Unit,
    onOpenMicroCheck: () -> Unit,
    onOpenTrends: () -> Unit,
    onThemeChanged: () -> Unit,
) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // One preferences file serves all devices; the per-device split comes only from the MAC suffix
    // on each key below.
    val prefs = remember { context.getSharedPreferences("vellenex_device_ui", Context.MODE_PRIVATE) }
    // Keyed by device.mac so that showing a different device rereads its stored values instead of
    // keeping the previous device's state. Both booleans default to true when nothing is stored
    // yet.
    val lowBatteryAlerts = remember(device.mac) { mutableStateOf(prefs.getBoolean("low_battery_${device.mac}", true)) }
    val isMetricUnit = remember(device.mac) { mutableStateOf(prefs.getBoolean("metric_unit_${device.mac}", true)) }
    // getString returns a nullable type, so the elvis operator supplies the same default again
    // when the key is missing.
    val currentTheme = remember(device.mac) { mutableStateOf(prefs.getString("theme_${device.mac}", "黑色") ?: "黑色") }

    // These flags use plain remember, not rememberSaveable, so an open dialog closes if the
    // composition is recreated, for example on a configuration change.
    val showUnbindDialog = remember { mutableStateOf(false) }
    val showPowerOffDialog = remember { mutableStateOf(false) }
    val showFactoryResetDialog = remember { mutableStateOf(false) }
    val showUnitDialog = remember { mutableStateOf(false) }
    val showThemeDialog = remember { mutableStateOf(false) }

    // capabilities is a key even though only the MAC is passed, so a capability update for the
    // same device triggers a new query.
    val supported = remember(device.mac, device.capabilities) {
        locator.domain.supportedDeviceOptions(device.mac)
    }
    val unitSupported = remember(device.mac, device.capabilities) {
        // The unit row appears only when a capability with this exact code is present and also
        // marked supported; a matching entry with supported false hides it.
        device.capabilities.any { it.supported && it.code == "isSupportUnitSetting" }
    }

    // The result callback is empty, so denying the permission does not turn the switch back off;
    // the stored value stays true either way.
    val notifLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { }

    // The header card opens the unbind confirmation rather than unbinding directly.
    BraceletDeviceCard(device, onUnbind = { showUnbindDialog.value = true })
    BraceletMeasurementEntryCard(onRealtime = onOpenMeasure, onMicroCheck = onOpenMicroCheck, onTrends = onOpenTrends)

    PlainCard {
        FsListRow(
            label = "低电提示",
            accessory = {
                Switch(
                    checked = lowBatteryAlerts.value,
                    onCheckedChange = {
                        lowBatteryAlerts.value = it
                        prefs.edit().putBoolean("low_battery_${device.mac}", it).apply()
                        // Low-battery alerts are delivered as notifications, which need runtime permission on Android 13+
                        if (it && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                        ) {
                            notifLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        }
                    },
                    colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = FsTheme.colors.brand),
                )
            },
        )
        FsListRow(label = "拍照", enabled = true, onClick = onOpenCamera)
        // When the capability check fails the row is hidden, but the stored unit value stays in
        // preferences untouched.
        if (unitSupported) {
            FsListRow(
                label = "单位格式",
                accessory = {
                    Text(
                        if (isMetricUnit.value) "公制" else "英制",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.caption,
                    )
                },
                enabled = true,
                onClick = { showUnitDialog.value = true },
            )
        }
        FsListRow(label = "健康监测", enabled = true, onClick = onOpenMonitor)
        // The extra-settings row is shown only when supportedDeviceOptions returns at least one
        // option for this MAC.
        if (supported.isNotEmpty()) {
            FsListRow(label = "更多设置", subtitle = "抬腕 / 屏幕 / 佩戴 / 提醒 / 振动 / 设备密码", enabled = true, onClick = onOpenExtra)
        }
        // The toast appears right after the request is issued; it does not wait for any reply from
        // the device.
        FsListRow(
            label = "查找设备",
            enabled = true,
            onClick = {
                locator.domain.findDevice(device.mac)
                toast("已请求查找，正在等待设备响应…")
            },
        )
        FsListRow(label = "固件升级", enabled = true, onClick = onOpenAbout)
        FsListRow(label = "问题反馈", enabled = true, onClick = onOpenSupport)
        FsListRow(label = "常见问题", enabled = true, onClick = onOpenKnowledge)
        FsListRow(
            label = "颜色主题",
            accessory = { Text(currentTheme.value, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.caption) },
            enabled = true,
            onClick = { showThemeDialog.value = true },
        )
        // The connection state is checked at click time: a device that is not BOUND gets a toast
        // and no dialog. Power off below follows the same rule.
        FsListRow(
            label = "恢复出厂设置",
            subtitle = "清除设备数据并恢复默认设置",
            enabled = true,
            onClick = {
                if (device.state == BindState.BOUND) showFactoryResetDialog.value = true
                else toast("设备已断开：回连后才能恢复出厂设置")
            },
        )
        FsListRow(
            label = "设备关机",
            subtitle = "关闭手链电源",
            enabled = true,
            onClick = {
                if (device.state == BindState.BOUND) showPowerOffDialog.value = true
                else toast("设备已断开：回连后才能关机")
            },
        )
    }

    // The flag is cleared before unbind starts, so the dialog closes at once. Unbind runs in the
    // composition's coroutine scope, which is cancelled if this composable leaves the composition.
    if (showUnbindDialog.value) {
        AlertDialog(
            onDismissRequest = { showUnbindDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showUnbindDialog.value = false
                        scope.launch { locator.domain.unbind(device.mac) }
                    },
                ) { Text("确认") }
            },
            dismissButton = {
                TextButton(onClick = { showUnbindDialog.value = false }) { Text("取消") }
            },
            title = { Text("设备解绑") },
            text = { Text("解绑后将清除本机配对，并释放系统绑定关系。确认解绑 ${device.deviceDisplayName()}？") },
        )
    }

    // Unlike unbind, power off is called directly on the UI thread, and the toast reports only
    // that the command was sent.
    if (showPowerOffDialog.value) {
        AlertDialog(
            onDismissRequest = { showPowerOffDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showPowerOffDialog.value = false
                        locator.domain.powerOff(device.mac)
                        toast("关机指令已发送")
                    },
                ) { Text("确认") }
            },
            dismissButton = {
                TextButton(onClick = { showPowerOffDialog.value = false }) { Text("取消") }
            },
            title = { Text("设备关机") },
            text = { Text("关机后设备将断开连接，需重新开机并在设备页回连。确认关闭 ${device.deviceDisplayName()}？") },
        )
    }

    if (showFactoryResetDialog.value) {
        AlertDialog(
            onDismissRequest = { showFactoryResetDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showFactoryResetDialog.value = false
                        locator.domain.factoryReset(device.mac)
                        toast("恢复出厂指令已发送")
                    },
                ) { Text("确认") }
            },
            dismissButton = {
                TextButton(onClick = { showFactoryResetDialog.value = false }) { Text("取消") }
            },
            title = { Text("恢复出厂设置") },
            text = { Text("将清除设备端保存的数据与设置并恢复默认值，操作不可撤销。确认恢复 ${device.deviceDisplayName()}？") },
        )
    }

    // This dialog has no confirm button; tapping a row applies the choice immediately.
    if (showUnitDialog.value) {
        AlertDialog(
            onDismissRequest = { showUnitDialog.value = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showUnitDialog.value = false }) { Text("取消") } },
            title = { Text("单位格式") },
            text = {
                Column {
                    // Each pair is (isMetric, label); the first element is what gets stored and
                    // sent, the second is only displayed.
                    listOf(true to "公制", false to "英制").forEach { (isMetric, label) ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // The local state and preferences are updated before the device is
                                // told, so the saved value does not depend on the device accepting
                                // the change.
                                isMetricUnit.value = isMetric
                                prefs.edit().putBoolean("metric_unit_${device.mac}", isMetric).apply()
                                locator.domain.setUnitFormat(device.mac, isMetric)
                                showUnitDialog.value = false
                                toast("单位设置已发送，以设备显示为准")
                            }.padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(label, modifier = Modifier.weight(1f))
                            // Because the marker compares against isMetricUnit, exactly one of the
                            // two rows is marked at any time.
                            if (isMetricUnit.value == isMetric) Text("已选", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                        }
                    }
                }
            },
        )
    }

    if (showThemeDialog.value) {
        AlertDialog(
            onDismissRequest = { showThemeDialog.value = false },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { showThemeDialog.value = false }) { Text("取消") } },
            title = { Text("颜色主题") },
            text = {
                Column {
                    // The selected string is stored as is. A stored value that is not one of these
                    // three still shows in the row accessory, but no row gets the selected marker.
                    listOf("黑色", "白色", "粉色").forEach { theme ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                currentTheme.value = theme
                                // The preference is written before onThemeChanged runs. apply()
                                // updates the in-memory values at once, so a caller that reads the
                                // same preference from the callback sees the new theme.
                                prefs.edit().putString("theme_${device.mac}", theme).apply()
                                showThemeDialog.value = false
                                onThemeChanged()
                            }.padding(vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(theme, modifier = Modifier.weight(1f))
                            if (currentTheme.value == theme) Text("已选", style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
                        }
                    }
                }
            },
        )
    }
}

/**
 * Shows the header card. Tapping the status text reconnects only when the device is not bound.
 */
@Composable
private fun BraceletDeviceCard(record: DeviceRecord, onUnbind: () -> Unit) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    record.deviceDisplayName(),
                    style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                // The status text is always clickable, but a tap while BOUND does nothing because
                // of the check inside.
                Text(
                    text = if (record.state == BindState.BOUND) "已连接" else "未连接 · 点此重连",
                    color = if (record.state == BindState.BOUND) FsTheme.colors.brand else FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.caption,
                    modifier = Modifier.clickable {
                        if (record.state != BindState.BOUND) {
                            locator.domain.reconnect(record.mac)
                            toast("正在重新连接 ${record.deviceDisplayName()}")
                        }
                    },
                )
                Spacer(Modifier.height(8.dp))
                // A null firmware shows a dash; "1.2.3" becomes "V1.2.3"; "V1.2.3" is left
                // unchanged. The check is case-sensitive, so "v1.2" becomes "Vv1.2".
                Text("版本号: ${record.firmware?.let { if (it.startsWith("V")) it else "V$it" } ?: "—"}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                Text("MAC: ${record.mac}", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            }
            Column(horizontalAlignment = Alignment.End) {
                // A null battery level shows a dash; 57 shows as "57%".
                Text(
                    record.batteryPercent?.let { "$it%" } ?: "—",
                    style = FsTheme.type.body.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                Spacer(Modifier.height(8.dp))
                // clip comes before clickable so the ripple stays inside the rounded shape. The
                // padding comes after clickable, so the padded area is part of the tap target.
                Text(
                    "设备解绑",
                    color = FsTheme.colors.risk,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onUnbind() }.padding(horizontal = 8.dp, vertical = 4.dp),
                )
            }
        }
    }
}

/**
 * Three rows that forward their clicks to the callbacks; the card holds no state of its own.
 */
@Composable
private fun BraceletMeasurementEntryCard(onRealtime: () -> Unit, onMicroCheck: () -> Unit, onTrends: () -> Unit) {
    PlainCard {
        FsListRow(label = "实时测量", enabled = true, onClick = onRealtime)
        FsListRow(label = "微体检 · 一键多指标", enabled = true, onClick = onMicroCheck)
        FsListRow(label = "查看趋势", enabled = true, onClick = onTrends)
    }
}
