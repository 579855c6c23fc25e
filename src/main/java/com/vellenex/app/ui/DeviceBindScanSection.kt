/*
 * Renders two stateless Compose sections of a device-binding screen. The first lists devices that
 * are bound or mid-transition, with their status and capabilities. The second drives BLE scanning:
 * permission guidance, the scan button, scan results, and a diagnostic card when nothing was
 * found. Every value arrives as a parameter and every action leaves through a callback, so the
 * caller owns scan, bind and reconnect state and recomposes these sections when it changes. Scan
 * results are matched to DeviceRecord entries by MAC address, ignoring case, to decide whether
 * each result offers bind, reconnect or no action.
 */
package com.vellenex.app.ui

import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.ble.ScannedDevice
import com.vellenex.app.core.ble.BlePermissions
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.device.RealCapabilityMatrix
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * Draws one bordered card per record whose state is not UNBOUND, each with a status chip, model
 * and firmware line, timestamps, an optional reconnect button and the capability matrix.
 */
@Composable
internal fun DeviceBindCurrentDevicesSection(
    devices: List<DeviceRecord>,
    onReconnect: (String) -> Unit
) {
    // Returns before FsSectionCard, so no empty titled card is drawn. none is true for an empty
    // list, so an empty list also shows nothing.
    if (devices.none { it.state != BindState.UNBOUND }) return
    FsSectionCard(title = "当前设备") {
        devices.filter { it.state != BindState.UNBOUND }.forEach { d ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
                    .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
                verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(d.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                            FsStatusChip(
                                when (d.state) {
                                    BindState.BOUND -> "已连接"
                                    BindState.BINDING -> "连接中…"
                                    BindState.DISCONNECTED -> "已绑定 · 断连"
                                    BindState.UNBINDING -> "解绑中…"
                                    // The filter above keeps UNBOUND records out, but the branch
                                    // keeps this when expression exhaustive over BindState.
                                    BindState.UNBOUND -> "未绑定"
                                },
                                tone = when (d.state) {
                                    // BINDING and UNBINDING fall through to the Info tone.
                                    BindState.BOUND -> FsTone.Jade
                                    BindState.DISCONNECTED -> FsTone.Gold
                                    else -> FsTone.Info
                                }
                            )
                            // Only capabilities marked supported are passed, as their display
                            // strings, to the registry check. The extra chip appears only when
                            // that check returns true.
                            if (SleepFoundationRegistry.isFoundationObservationDevice(d.capabilities.filter { it.supported }.map { it.display })) {
                                FsStatusChip("基础观察设备", tone = FsTone.Jade)
                            }
                        }
                        // A null model shows a placeholder and a null firmware shows a dash. The
                        // vendor is printed as stored.
                        Text("${d.model ?: "型号待回填"} · 固件 ${d.firmware ?: "—"} · ${d.vendor}",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                        Text(
                            "绑定起始 ${fmtInstant(d.boundSince)} · 最后有效 ${fmtInstant(d.lastSyncAt)}",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs
                        )
                    }
                    // Only DISCONNECTED and BINDING records get a reconnect button, which passes
                    // the record's mac to onReconnect. BOUND and UNBINDING records show no button.
                    if (d.state == BindState.DISCONNECTED || d.state == BindState.BINDING) {
                        FsButtonGhost("重连", { onReconnect(d.mac) })
                    }
                }
                // The matrix receives the full capability list, including unsupported entries,
                // unlike the filtered list used for the chip above.
                RealCapabilityMatrix(caps = d.capabilities, title = "设备能力（设备同步）")
            }
        }
    }
}

/**
 * Draws, in order: a header with a scanning chip, permission notices, the scan button, then either
 * the result rows or the empty-state diagnostics, and finally the error chip. Bluetooth and
 * permission status are read from context on each recomposition, and only in the empty-state
 * branch.
 */
@Composable
internal fun DeviceBindScanSection(
    context: Context,
    scanning: Boolean,
    permissionDenied: Boolean,
    permanentlyDenied: Boolean,
    results: List<ScannedDevice>,
    devices: List<DeviceRecord>,
    connectingMac: String?,
    lastError: String?,
    onScanClick: () -> Unit,
    onBindDevice: (ScannedDevice) -> Unit,
    onReconnect: (String) -> Unit,
    onResetBleAndRescan: () -> Unit,
    onOpenSettings: () -> Unit
) {
    FsSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("扫描与连接", color = FsTheme.colors.ink, style = FsTheme.type.headingSm)
                Text("扫描由本机蓝牙发起；连接成功后自动同步设备历史", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            }
            if (scanning) FsStatusChip("扫描中…", tone = FsTone.Info)
        }

        // permanentlyDenied has an effect only when permissionDenied is also true. Only then do
        // the settings hint and the settings button appear.
        if (permissionDenied) {
            FsNoticeText(BlePermissions.rationale(), tone = FsTone.Gold, icon = Icons.Default.Warning)
            if (permanentlyDenied) {
                Text(
                    "系统已不再弹出授权框：请到「设置 → 应用 → 福顺堂 → 权限」开启「附近的设备」后返回重试。",
                    color = FsTheme.colors.risk, style = FsTheme.type.captionXs
                )
                FsButtonGhost("去系统设置授权", onOpenSettings, modifier = Modifier.fillMaxWidth())
            }
        }

        // Disabled while scanning or while connectingMac is non-null, so no new scan can start
        // during a tracked bind attempt.
        FsButtonPrimary(
            if (scanning) "正在扫描…" else "扫描附近设备",
            { onScanClick() },
            enabled = !scanning && connectingMac == null,
            modifier = Modifier.fillMaxWidth()
        )
        // When permission is denied, the rationale above replaces this first-scan hint.
        if (!permissionDenied) {
            Text(
                "首次扫描会请求「附近的设备」权限，仅用于发现并连接你的戒指 / 手链。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }

        if (results.isNotEmpty()) {
            Text("发现 ${results.size} 台设备", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
            results.forEach { device ->
                val bound = devices.find { it.mac.equals(device.mac, ignoreCase = true) && it.state != BindState.UNBOUND }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.paper.copy(alpha = 0.7f))
                        .padding(horizontal = FsTheme.space.md, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text(device.name, color = FsTheme.colors.ink, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium))
                            // Only vendor "evmero" is labelled a ring. Every other vendor string,
                            // including unknown ones, shows as a bracelet.
                            FsStatusChip(if (device.vendor == "evmero") "戒指" else "手链", tone = FsTone.Neutral)
                            // BOUND shows a jade "connected" chip. Every other matched state,
                            // including BINDING and UNBINDING, shows a gold "bound" chip.
                            bound?.let {
                                FsStatusChip(
                                    if (it.state == BindState.BOUND) "已连接" else "已绑定",
                                    tone = if (it.state == BindState.BOUND) FsTone.Jade else FsTone.Gold
                                )
                            }
                        }
                        // rssi is printed as the raw value from ScannedDevice.
                        Text("${device.model ?: "型号待回填"} · 信号 ${device.rssi} · ${device.mac}",
                            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                    when {
                        // An already connected device gets no action button.
                        bound?.state == BindState.BOUND -> Unit
                        bound != null -> {
                            // Reached for BINDING, DISCONNECTED and UNBINDING matches. Only
                            // BINDING changes the label; UNBINDING still reads as reconnect.
                            FsButtonGhost(text = if (bound.state == BindState.BINDING) "连接中…" else "重连", onClick = { onReconnect(device.mac) })
                        }
                        else -> {
                            // connectingMac is compared with exact, case-sensitive equality,
                            // unlike the lookup above. The button stays clickable while it reads
                            // as connecting.
                            FsButtonGhost(text = if (connectingMac == device.mac) "连接中…" else "绑定", onClick = { onBindDevice(device) })
                        }
                    }
                }
            }
        } else if (!scanning) {
            // Reached only when there are no results and no scan is running. During a scan with no
            // results, this area shows nothing.
            Text(
                "尚未发现设备：请开启手机蓝牙，并确认戒指未被其他手机或官方 App 占用；若刚连接失败过，请先关闭再打开手机蓝牙（释放残留连接）后重新扫描。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
            // 扫描诊断：蓝牙是否开启、附近设备权限是否授予，并可一键重置重扫
            val bluetoothOn = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)
                ?.adapter?.isEnabled == true
            // bluetoothOn above is false when the service is missing, is not a BluetoothManager,
            // or has no adapter, because the null-safe chain is compared with true.
            val permissionsOk = BlePermissions.allGranted(context)
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(FsTheme.colors.cardAlt)
                    .padding(FsTheme.space.md),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text("扫描诊断", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                Text(
                    "手机蓝牙：${if (bluetoothOn) "已开启" else "未开启（请先在系统设置打开）"}",
                    color = if (bluetoothOn) FsTheme.colors.inkA(0.65f) else FsTheme.colors.risk,
                    style = FsTheme.type.captionXs
                )
                Text(
                    "附近设备权限：${if (permissionsOk) "已授权" else "未授权（点扫描会发起申请）"}",
                    color = if (permissionsOk) FsTheme.colors.inkA(0.65f) else FsTheme.colors.goldDeep,
                    style = FsTheme.type.captionXs
                )
                // This card is where lastError's text appears when there are no results, which
                // matches the rule in the error block below.
                Text(
                    "最近错误：${lastError ?: "—"}",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs
                )
                FsButtonGhost(
                    text = "重置蓝牙连接并重扫",
                    onClick = onResetBleAndRescan,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }

        // The chip shows whenever lastError is set, including while scanning. With no results
        // during a scan, the chip is the only sign of the error.
        if (lastError != null) {
            FsStatusChip("绑定未完成", tone = FsTone.Risk)
            if (results.isNotEmpty()) { // 无结果且未在扫描时，错误由上方诊断卡显示
                FsNoticeText(lastError, tone = FsTone.Gold, icon = Icons.Default.Close)
            }
        }
    }
}
