/*
 * Renders the health screen's measuring-device card, which either shows the connected device or
 * prompts the user to connect one. The header title and caption follow the `connected` flag, while
 * the card body branches on whether `connectedDevice` is non-null. When no device is connected,
 * `savedDevice` chooses both the message and what the button does: reconnect that device by MAC,
 * or open the devices screen.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.DeviceRecord

/**
 * Holds no state of its own; the caller supplies every value and handles both callbacks.
 */
@Composable
fun MeasureDeviceSection(
    connected: Boolean,
    measurableCount: Int,
    connectedDevice: DeviceRecord?,
    savedDevice: DeviceRecord?,
    onReconnect: (String) -> Unit,
    onOpenDevices: () -> Unit,
) {
    FsSectionCard(
        title = if (connected) "当前测量设备" else "未连接设备",
        action = {
            Text(
                if (connected) "已连接 · 可测 $measurableCount 项" else "去连接后可测量",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        // The body checks the device object rather than the `connected` flag, so the device name,
        // MAC and firmware are read only when a record exists.
        if (connectedDevice != null) {
            // 已连接：设备名与 MAC；固件缺失时显示 "—"
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    connectedDevice.name,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                )
                FsStatusChip("已连接", FsTone.Jade)
            }
            // With a null firmware and measurableCount 3, this reads "MAC · 固件 — · 可实时测量 3 项".
            Text(
                text = "${connectedDevice.mac} · 固件 ${connectedDevice.firmware ?: "—"}" +
                    " · 可实时测量 $measurableCount 项",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
        } else {
            // A saved device yields a reconnect message with its last sync time; otherwise the
            // text explains that no sample values are shown.
            Text(
                text = if (savedDevice != null) {
                    "设备已绑定但当前断连，最后有效 ${fmtDayMinute(savedDevice.lastSyncAt)}；重新连接后才能发起真实测量，不补造实时数据。"
                } else {
                    "尚未连接设备。本页不展示示例数值或示例型号，不补造实时数据；连接真实设备后，按设备返回的能力列出可测量项。"
                },
                style = FsTheme.type.caption,
                color = FsTheme.colors.inkA(0.65f),
            )
            Spacer(Modifier.height(FsTheme.space.sm))
            // The label and onClick both test savedDevice, so the reconnect label always pairs
            // with onReconnect(savedDevice.mac).
            FsButtonPrimary(
                label = if (savedDevice != null) "重新连接设备" else "去添加设备",
                onClick = {
                    if (savedDevice != null) onReconnect(savedDevice.mac) else onOpenDevices()
                },
            )
        }
    }
}
