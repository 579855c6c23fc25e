/*
 * Renders the local model catalog card in two passes. The first lists demo devices, each with a
 * status chip, a model, battery and bound-since line, an optional OTA block and settings, unbind
 * and donate actions. The second lists discoverable devices added through the quick model view,
 * each with a collection-consent chip. All state comes from the caller. Unbind and donate only
 * emit a starting UnbindState or DonateState, and OTA progress is read from otaState by device id.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.api.ConsentDto
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.modelById
import com.vellenex.app.data.model.Device
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.DeviceRecord

/**
 * 型号目录（本地演示）：已绑定的演示设备逐台列出绑定起始、电量与固件 OTA，可解绑 / 转赠；
 * 已解绑或已转赠的设备标注去向；经「型号速览」确认添加的设备附采集授权状态。
 */
@Composable
internal fun DeviceBindModelCatalogSection(
    devices: List<Device>,
    boundDevices: List<DeviceRecord>,
    unbound: List<String>,
    donatedTo: Map<String, String>,
    expandedId: String?,
    otaState: Map<String, Int>,
    subjectId: String?,
    addedDiscoverable: List<Discoverable>,
    consentItems: List<ConsentDto>,
    onToggleExpand: (String) -> Unit,
    onOtaStart: (String) -> Unit,
    onOpenSettings: () -> Unit,
    onUnbind: (UnbindState) -> Unit,
    onDonate: (DonateState) -> Unit,
) {
    // With no demo devices and no added discoverables the card is skipped entirely. Real
    // boundDevices alone do not make it appear.
    if (devices.isEmpty() && addedDiscoverable.isEmpty()) return
    FsSectionCard("型号目录") {
        devices.forEach { d ->
            // A real record of the same model that is connected now marks the demo row as live.
            val live = boundDevices.any { it.state == BindState.BOUND && it.model != null && it.model.equals(d.model, ignoreCase = true) }
            val donee = donatedTo[d.id]
            Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(d.name, Modifier.weight(1f), style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    // Branch order sets precedence: donated, then unbound, then live, then plain
                    // bound. Example: an id both in unbound and donatedTo shows as donated with
                    // the donee name.
                    when {
                        donee != null -> FsStatusChip("已转赠 · $donee", FsTone.Neutral)
                        d.id in unbound -> FsStatusChip("已解绑", FsTone.Neutral)
                        live -> FsStatusChip("已连接", FsTone.Jade)
                        else -> FsStatusChip("已绑定", FsTone.Gold)
                    }
                }
                // A null boundSince prints a dash. Battery is shown as stored, with a percent
                // sign.
                Text(
                    "${d.model} · 电量 ${d.battery}% · 绑定起始 ${d.boundSince ?: "—"}",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                )
                // Unbound and donated devices keep their row but lose OTA and the actions.
                if (d.id !in unbound && donee == null) {
                    // The OTA block appears only for ids that have an OTA_INFO entry. It is
                    // expanded only when expandedId equals this id. otaProgress is null for
                    // devices with no entry in otaState.
                    OTA_INFO[d.id]?.let { info ->
                        DeviceBindOtaDemoBlock(
                            draftModel = modelById(d.modelId),
                            info = info,
                            expanded = expandedId == d.id,
                            otaProgress = otaState[d.id],
                            onToggle = { onToggleExpand(d.id) },
                            onStart = { onOtaStart(d.id) },
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FsButtonGhost("设置", onOpenSettings)
                        // Unbinding always starts at the Confirm step, carrying the same dash
                        // fallback for a missing bound-since.
                        FsButtonGhost("解绑", { onUnbind(UnbindState(d.id, d.name, d.boundSince ?: "—", UnbindStep.Confirm)) })
                        // Donation starts at the Choose step and carries subjectId, which may be
                        // null.
                        FsButtonGhost("转赠", { onDonate(DonateState(d.id, d.name, DonateStep.Choose, subjectId)) })
                    }
                }
            }
        }
        addedDiscoverable.forEach { t ->
            val granted = consentItems.any { it.scope == t.id && it.granted }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(t.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.ink)
                    Text("${t.vendorLabel} · ${t.firmware} · 电量 ${t.battery}%", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                FsStatusChip(if (granted) "采集已授权" else "授权待同步", if (granted) FsTone.Jade else FsTone.Gold)
            }
        }
    }
}
