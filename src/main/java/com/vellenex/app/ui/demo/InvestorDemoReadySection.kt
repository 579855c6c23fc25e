/*
 * Renders a pre-demo readiness checklist as one titled card, with one row per ReadyItem showing
 * its label, value and hint next to a status chip. Below the rows, up to two pill-shaped shortcut
 * buttons may appear. One appears when the mock demo state is anything other than Ok and writes Ok
 * straight into the shared DemoState. The other appears when deviceCount is zero and either
 * reconnects a known device or opens device binding. All data comes from the caller, and the
 * section's only side effect is that DemoState write.
 */
package com.vellenex.app.ui.demo

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.demo.DemoState
import com.vellenex.app.core.demo.FsMockState
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * demoState and deviceCount only decide which shortcut buttons are shown, while deviceName decides
 * what the device button does.
 */
@Composable
internal fun InvestorDemoReadySection(
    ready: List<ReadyItem>,
    demoState: FsMockState,
    deviceCount: Int,
    deviceName: String?,
    reconnectName: String,
    onReconnect: (String) -> Unit,
    onOpenDevices: () -> Unit,
) {
    FsGroupLabel(title = "开演前 · 五项现场条件", sub = "缺一项先补")
    FsSectionCard(title = "现场就绪检查") {
        ready.forEach { r ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            ) {
                // The weight makes the text column take all leftover width, so the chip keeps its
                // own size at the row's right edge.
                Column(Modifier.weight(1f)) {
                    Text(r.label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    Text(r.value, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    Text(r.hint, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                }
                // Only FsTone.Jade gets the ready label; any other tone gets the pending label,
                // but the chip still receives the item's own tone.
                FsStatusChip(if (r.tone == FsTone.Jade) "就绪" else "待补", r.tone)
            }
        }
        // 快捷入口：切回正常演示态、重新连接（有设备名）/去绑定设备（无设备名）
        if (demoState != FsMockState.Ok) {
            Spacer(Modifier.size(FsTheme.space.xs))
            // Once the caller passes Ok back in on recomposition, this button is no longer
            // composed.
            Box(
                Modifier.clip(CircleShape).background(FsTheme.colors.goldSoft)
                    .clickable { DemoState.setState(FsMockState.Ok) }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) { Text("切回正常演示态", color = FsTheme.colors.goldDeep, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium)) }
        }
        // Both the label and the click branch on deviceName being non-null, yet the label shows
        // reconnectName while onReconnect receives deviceName.
        if (deviceCount == 0) {
            Spacer(Modifier.size(FsTheme.space.xs))
            Box(
                Modifier.clip(CircleShape).background(FsTheme.colors.brandSoft)
                    .clickable { if (deviceName != null) onReconnect(deviceName) else onOpenDevices() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            ) { Text(if (deviceName != null) "重新连接 $reconnectName" else "去绑定设备",
                color = FsTheme.colors.brand, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium)) }
        }
    }
}
