/*
 * Renders an about screen for one device picked from the domain's device list, showing its name,
 * MAC, connection state, firmware and vendor, with actions to check firmware, disconnect or
 * reconnect, ignore and unbind. The device list, the latest vendor event and the selected MAC are
 * collected from locator.domain as Compose state, so any change recomposes the screen and the
 * device is picked again. Device info is read each time the picked MAC changes, and a
 * firmware-check result arrives later as a DeviceOpResult event that is shown as a toast. Ignore
 * and unbind each open a confirmation dialog driven by a local boolean, and unbind runs in a
 * coroutine that toasts its Result.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 关于设备：型号、固件版本、连接状态，以及检查更新、断开/重连、忽略与解绑。
 *
 * 检查更新仅查询固件版本，不执行升级。固件未读取到时显示读取中，3 秒后显示超时文案。
 */
@Composable
fun DeviceAboutScreen(
    onBack: () -> Unit,
    onBindDevice: () -> Unit = {},
    onNavigate: (String) -> Unit,
) {
    val locator = LocalLocator.current
    val onToast = LocalFsToast.current
    // Each of these flows is read through collectAsState, so a new emission recomposes the screen
    // and re-runs the device choice below.
    val devices by locator.domain.devices.collectAsState()
    val events by locator.domain.events.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // 优先跟随设备页选中的设备，否则回退已连接/首个设备。
    val device = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    // These flags have no remember key, so an open dialog stays open if the picked device changes;
    // the dialog then acts on the new device.
    var confirmIgnore by remember { mutableStateOf(false) }
    var confirmUnbind by remember { mutableStateOf(false) }
    // This flag is keyed on the MAC, so switching devices resets it to false and a new 3-second
    // wait starts for the new device.
    val fwTimeout = remember(device?.mac) { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // 换设备时重新读取固件信息。
    LaunchedEffect(device?.mac) {
        device?.mac?.let { locator.domain.readDeviceInfo(it) }
    }
    // 3 秒仍未读到固件版本则显示超时文案。
    LaunchedEffect(device?.mac, device?.firmware) {
        // The effect restarts whenever the firmware value changes, so firmware that arrives within
        // 3 seconds cancels the pending delay and the flag stays false.
        if (device?.firmware != null) return@LaunchedEffect
        delay(3000); fwTimeout.value = true
    }
    // 固件检查结果 toast。
    val initialEvent = remember { events }
    LaunchedEffect(events) {
        // events holds only the latest event. Any other event type, or any op other than
        // "firmwareCheck", is ignored. An equal event does not restart the effect, so it does not
        // toast again. The event already stored when the screen opens is not shown again.
        if (events === initialEvent) return@LaunchedEffect
        val r = events as? VendorEvent.DeviceOpResult ?: return@LaunchedEffect
        if (r.op == "firmwareCheck") {
            // The event's own message is used first. Without one, the text depends on ok: for
            // example, ok = false with message = null shows "检查失败".
            onToast(r.message ?: if (r.ok) "检查完成" else "检查失败")
        }
    }
    FsScaffold(
        topBar = { FsHealthHero("监测 · 设备关于", "关于设备", "型号、固件与绑定关系；检查更新与解绑", onBack,
            trailing = {
                val tone = if (device?.state == BindState.BOUND) FsTone.Jade else FsTone.Gold
                val txt = when (device?.state) {
                    BindState.BOUND -> "已连接"
                    BindState.BINDING -> "绑定中"
                    BindState.DISCONNECTED -> "已断开"
                    BindState.UNBINDING -> "解绑中"
                    else -> "未绑定"
                }
                FsStatusChip(txt, tone)
            }) },
        bottomBar = { },
    ) {
        if (device == null) {
            NoticeCard("还没有绑定设备")
            FsButtonGhost("去绑定设备", onBindDevice, modifier = Modifier.fillMaxWidth())
        } else {
            MonitorCard {
                // The model is appended only when it differs from the name. For example, name
                // "Ring" with model "R1" gives "Ring（型号 R1）", and model "Ring" gives plain "Ring".
                val modelExtra = device.model.takeIf { it != device.name }?.let { "（型号 $it）" }.orEmpty()
                val stateTxt = when (device.state) {
                    BindState.BOUND -> "已连接"
                    BindState.BINDING -> "绑定中"
                    BindState.DISCONNECTED -> "已断开"
                    BindState.UNBINDING -> "解绑中"
                    else -> "未绑定"
                }
                // A known firmware value always wins. Otherwise the checks run in order: a device
                // that is not bound shows "连接后可读取" even after the timeout, and a bound device
                // shows the timeout text once 3 seconds pass.
                val firmwareValue = device.firmware ?: when {
                    device.state != BindState.BOUND -> "连接后可读取"
                    fwTimeout.value -> "未读取到 · 可返回后重试"
                    else -> "读取中…"
                }
                InfoRow("设备名称", device.name + modelExtra)
                DividerLine()
                InfoRow("MAC", device.mac)
                DividerLine()
                InfoRow("连接状态", stateTxt)
                DividerLine()
                InfoRow("固件版本", firmwareValue)
                DividerLine()
                // Any vendor value other than "evmero" is labelled RWFit.
                InfoRow("厂商", if (device.vendor == "evmero") "Evmero（戒指）" else "RWFit（手链）")
            }
            MonitorCard {
                OtherRow("检查更新",
                    "读取设备固件并查询厂商版本；固件升级当前未开放",
                    onClick = {
                        if (device.state != BindState.BOUND) {
                            onToast("设备已断开：回连后才能检查更新")
                        } else {
                            // Only the query is dispatched here. Its outcome reaches the user
                            // through the events effect above, after this immediate toast.
                            locator.domain.checkFirmwareUpdate(device.mac)
                            onToast("正在检查固件版本（仅查询，不执行升级）…")
                        }
                    })
                DividerLine()
                // Any state other than BOUND, including BINDING and UNBINDING, offers reconnect
                // instead of disconnect.
                if (device.state == BindState.BOUND) {
                    OtherRow("断开连接",
                        "断开后可在设备页重新连接",
                        onClick = {
                            locator.domain.disconnect(device.mac)
                            onToast("已断开连接")
                        })
                } else {
                    OtherRow("重新连接",
                        "重连后可读取固件版本并继续同步",
                        onClick = {
                            locator.domain.reconnect(device.mac)
                            onToast("正在重新连接…")
                        })
                }
                DividerLine()
                // This only raises the flag. The actual ignore call is made from the confirmation
                // dialog below.
                OtherRow("忽略设备", "仅移除本机配对记录，不删除系统绑定", onClick = { confirmIgnore = true })
                DividerLine()
                OtherRow("解绑设备", "清除本机配对并释放系统绑定归属", onClick = { confirmUnbind = true })
            }
        }
    }
    // 忽略设备二次确认。
    if (confirmIgnore) {
        AlertDialog(
            onDismissRequest = { confirmIgnore = false },
            title = { Text("忽略设备？") },
            text = { Text("从本机配对移除此设备，不删除系统绑定。") },
            confirmButton = {
                TextButton(onClick = {
                    device?.let { d ->
                        d.mac.let { m ->
                            locator.domain.ignoreDevice(m)
                            // The device is read again at click time. If none is present, no call
                            // is made and the dialog is not closed.
                            onToast("已忽略 ${d.model ?: d.name}")
                            confirmIgnore = false
                        }
                    }
                }) { Text("确认忽略") }
            },
            dismissButton = { TextButton(onClick = { confirmIgnore = false }) { Text("取消") } },
        )
    }
    // 解绑二次确认：unbind 返回 Result，成功与失败分别提示。
    if (confirmUnbind) {
        AlertDialog(
            onDismissRequest = { confirmUnbind = false },
            title = { Text("解绑设备？") },
            text = { Text("解绑后清除本机配对并释放系统绑定归属。") },
            confirmButton = {
                TextButton(onClick = {
                    device?.let { d ->
                        confirmUnbind = false
                        // The dialog closes before the coroutine starts. The scope belongs to this
                        // composition, so leaving the screen cancels an unbind still in progress,
                        // along with its toast.
                        scope.launch {
                            locator.domain.unbind(d.mac)
                                .onSuccess { onToast("已解绑 ${d.model ?: d.name}") }
                                .onFailure { e ->
                                    onToast("解绑失败：${e.message ?: "请稍后重试"}")
                                }
                        }
                    }
                }) { Text("确认解绑") }
            },
            dismissButton = {
                TextButton(onClick = { confirmUnbind = false }) { Text("取消") }
            },
        )
    }
}

@Composable
private fun InfoRow(label: String, value: String) {
    // The label has weight 1f without fill, so it takes only the width its text needs. The value
    // has weight 1.4f and is right-aligned, and both wrap to two lines at most before an ellipsis.
    Row(Modifier.fillMaxWidth().padding(horizontal = FsTheme.space.lg, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = FsTheme.type.bodySm, color = FsTheme.colors.inkA(0.65f),
            maxLines = 2, overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f, fill = false))
        Spacer(Modifier.width(12.dp))
        Text(
            text = value,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.ink,
            textAlign = TextAlign.End,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1.4f),
        )
    }
}
