/*
 * Renders two sleep-detail cards about the device behind the data. The first offers bound devices
 * as chips, highlights the one whose MAC matches the given record, and shows that record's name,
 * MAC and bind state. A tap is reported upward by MAC, so the caller decides which record is
 * current and passes it back in. The second card lays out a capability spec as labelled rows built
 * from CapRow, with PlainText in the value cells and a dash for blank values.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.device.DerivedKindChip
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.CapabilitySpec
import com.vellenex.app.domain.DeviceRecord

@Composable
fun SleepDetailCurrentDeviceSection(
    realDevices: List<DeviceRecord>,
    record: DeviceRecord?,
    onSelectDevice: (String) -> Unit,
 ) {
    FsSectionCard("当前设备", action = {}) {
        // Only BOUND devices become chips; a record in any other state still gets the text lines
        // below but no chip.
        val bound = realDevices.filter { it.state == BindState.BOUND }
        // Device chips are only offered when more than one device is bound
        if (bound.size > 1) {
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                bound.forEach { d ->
                    val label = d.name.ifBlank { d.model ?: d.mac }
                    // Highlighting compares MACs, so a null record leaves every chip Neutral; the
                    // callback receives the MAC, not the DeviceRecord.
                    FsChip(label, if (d.mac == record?.mac) FsTone.Jade else FsTone.Neutral, onClick = { onSelectDevice(d.mac) })
                }
            }
            Spacer(Modifier.height(8.dp))
        }
        // A null record shows the fallback message instead of the name and MAC, and the state line
        // below is skipped.
        Text(
            if (record == null) "本机暂无绑定记录；连接设备后再查看睡眠数据。"
            else "${record.name} · ${record.mac}",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        if (record != null) Text(
            when (record.state) {
                BindState.BOUND -> "已连接 · 设备实测"
                BindState.DISCONNECTED -> "断连 · 可回连后补同步"
                else -> "连接中"
            },
            color = if (record.state == BindState.BOUND) FsTheme.colors.brand else FsTheme.colors.goldDeep,
            style = FsTheme.type.captionXs,
            modifier = Modifier.padding(top = 4.dp),
        )
    }
}

// ── Device capability ───────────────────────────────────────────────────

@Composable
fun SleepDetailDeviceCapabilitySection(realDevice: DeviceRecord, sleepCap: CapabilitySpec) {
    FsSectionCard("当前设备睡眠能力", action = {
        Text(realDevice.name, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }) {
        // The kind is fixed to VendorDerived, so only sleepCap.cLevel changes what this chip
        // shows.
        CapRow("来源") { DerivedKindChip(DerivedKind.VendorDerived, sleepCap.cLevel) }
        // A null firmware prints a dash, while sdkVersion is interpolated as it is.
        CapRow("算法 / 固件") { PlainText("${realDevice.sdkVersion} · 固件 ${realDevice.firmware ?: "—"}") }
        CapRow("采集方式") { PlainText(sleepCap.sampling.ifBlank { "—" }) }
        CapRow("能力说明") { PlainText(sleepCap.statusLabel.ifBlank { "—" }) }
    }
}

@Composable
private fun CapRow(label: String, content: @Composable () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.width(96.dp))
        // The label column is fixed at 96dp and weight(1f) gives the value the remaining width, so
        // long values wrap inside their cell.
        Box(Modifier.weight(1f)) { content() }
    }
}

@Composable
private fun PlainText(text: String) {
    // Value text uses 0.8 ink alpha, against 0.45 for the labels in CapRow, so values stand out
    // from their labels.
    Text(text, color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
}
