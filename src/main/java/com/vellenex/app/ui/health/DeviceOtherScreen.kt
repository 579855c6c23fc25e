/*
 * Shows the device's restart, power-off and factory-reset controls for one device, chosen from the
 * domain's collected device list and selected MAC. Tapping an operation row only stores a pending
 * action. That pending action opens a confirmation dialog, and confirming calls send, which checks
 * the binding state, dispatches to the domain and shows a toast. Both guidance buttons reuse
 * onUnbind, and the feature row navigates by a route string.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

@Composable fun DeviceOtherScreen(onBack: () -> Unit, onUnbind: () -> Unit = {}, onNavigate: (String) -> Unit) {
    val locator = LocalLocator.current
    val toast = LocalFsToast.current
    val devices by locator.domain.devices.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    // Fallback order is the selected MAC match, then the first BOUND device, then the first device
    // at all. For example, with no MAC match and devices [A unbound, B bound], B is shown; the
    // result is null only when the list is empty.
    val record: DeviceRecord? = devices.find { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND } ?: devices.firstOrNull()
    // A non-null value is what makes the confirmation dialog appear at the end of this function.
    var pendingAction by remember { mutableStateOf<OtherAction?>(null) }
    // This is false both for a missing record and for any non-BOUND state.
    val connected = record?.state == BindState.BOUND

    // A command is only sent to a bound device; otherwise the user is told it was not sent.
    fun send(action: OtherAction) {
        // send reads the record and connected values of the composition that created it, not a
        // fresh lookup.
        val mac = record?.mac
        if (mac == null) { toast("未连接设备"); return }
        if (!connected) { toast("设备已断开：${action.title}未发送，请回连后重试"); return }
        when (action) {
            OtherAction.Restart -> locator.domain.restartDevice(mac)
            OtherAction.PowerOff -> locator.domain.powerOff(mac)
            OtherAction.FactoryReset -> locator.domain.factoryReset(mac)
        }
        // The success toast follows the domain call directly, so it only reports that the call
        // returned, not any response from the device.
        toast("${action.title}指令已发送")
    }

    FsScaffold(hero = {
        FsHealthHero(
            eyebrow = "监测 · 设备其他",
            title = "其他",
            subtitle = "复位 / 关机 / 恢复出厂均由设备端执行",
            onBack = onBack,
        ) { FsStatusChip(if (connected) "已连接" else "未连接", if (connected) FsTone.Jade else FsTone.Gold) }
    }, bottomBar = {}) {
        // This branch is reached only when devices is empty, because of the fallback chain above.
        if (record == null) {
            // No device at all: guide the user to pair one instead of showing the command rows.
            NoticeCard(text = "还没有连接设备；复位 / 关机 / 恢复出厂都需要设备在线。")
            FsButtonGhost(text = "去绑定设备", onClick = onUnbind, modifier = Modifier.fillMaxWidth())
        } else {
            if (!connected) {
                // Disconnected: the commands below cannot be sent until the device reconnects.
                NoticeCard(text = "设备已断开：以下指令无法发送，请先回连设备。")
                FsButtonGhost(text = "去回连设备", onClick = onUnbind, modifier = Modifier.fillMaxWidth())
            }
            FsGroupLabel("设备功能")
            MonitorCard { OtherRow("闹钟、联系人与健康提醒", "设备端闹钟 / 紧急联系人 / 久坐与健康提醒", onClick = { onNavigate("app/device/manage") }) }
            FsGroupLabel("设备操作")
            MonitorCard {
                OtherRow("复位", "重启设备并保留已保存数据", onClick = { pendingAction = OtherAction.Restart })
                DividerLine()
                OtherRow("关机", "关闭设备电源", onClick = { pendingAction = OtherAction.PowerOff })
                DividerLine()
                OtherRow("恢复出厂", "清除设备数据并恢复默认设置", onClick = { pendingAction = OtherAction.FactoryReset })
            }
            NoticeCard(text = "复位、关机、恢复出厂均由设备端执行；执行期间请保持设备与手机连接。")
        }
    }

    // Confirming sends the command and then clears the action; cancelling or dismissing clears it
    // without sending.
    pendingAction?.let { action ->
        AlertDialog(
            onDismissRequest = { pendingAction = null },
            confirmButton = { TextButton(onClick = { send(action); pendingAction = null }) { Text("执行") } },
            dismissButton = { TextButton(onClick = { pendingAction = null }) { Text("取消") } },
            title = { Text(action.title) },
            text = { Text(action.desc) }
        )
    }
}
