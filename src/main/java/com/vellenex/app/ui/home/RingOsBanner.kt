/*
 * Renders a home-screen prompt card with navigation links, and counts local ring samples by
 * evidence level. The banner only emits route strings through onNavigate and does not navigate
 * itself. ringEvidenceCountsOf walks every sample list in a map and filters each sample by device,
 * time window and value. It then splits the samples that remain into vendor-derived and measured
 * counts.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.SampleEntity

import java.util.Locale

/**
 * 仅在尚未关注任何病种时显示：引导去选择病种；未连接戒指时先给出连接入口。
 */
@Composable
fun RingOsBanner(
    hasLinkedDevice: Boolean,
    focusDiseaseNames: List<String>,
    onNavigate: (String) -> Unit
) {
    // Returning early makes the composable emit nothing, so callers can place it unconditionally.
    if (focusDiseaseNames.isNotEmpty()) return
    val title = "先选一个要管理的病"
    val sub = "戒指只负责记录。选定一个病种并开始管理后，才会生成今天的动作；关注不等于确诊。"
    FsSectionCard(title) {
        Text(sub, color = FsTheme.colors.inkA(0.55f), style = FsTheme.type.captionXs)
        Row(
            Modifier.fillMaxWidth().padding(top = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top
        ) {
            // The first link depends on connection state. Without a linked device it routes to
            // app/devices, which is why the conditions link is added as a second Text below.
            Text(
                if (hasLinkedDevice) "去选择病种 ›" else "先连接戒指 ›",
                Modifier.clickable {
                    onNavigate(if (hasLinkedDevice) "app/conditions" else "app/devices")
                },
                color = FsTheme.colors.brand,
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold)
            )
            // Shown only when no device is linked, so the user still has a direct route to
            // app/conditions. When a device is linked, the first link already covers that route.
            if (!hasLinkedDevice) {
                Text(
                    "去选择病种 ›",
                    Modifier.clickable { onNavigate("app/conditions") },
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}

/**
 * Counts in a single pass over all map values and ignores the map keys. A null mac turns off the
 * device filter.
 */
fun ringEvidenceCountsOf(
    live: Map<String, List<SampleEntity>>,
    mac: String?,
    windowStartMillis: Long
): RingEvidenceCounts {
    var measured = 0
    var vendorDerived = 0
    for (samples in live.values) {
        // Because && binds tighter than ||, the device test applies only when mac is non-null. The
        // window start is inclusive, so a sample observed exactly at windowStartMillis is kept.
        for (entity in samples) {
            // Only samples from the given device, inside the window, with a positive value count.
            if (mac != null && !entity.mac.equals(mac, ignoreCase = true) ||
                entity.observedAtMillis < windowStartMillis || entity.value <= 0.0
            ) {
                continue
            }
            // Vendor-derived samples are counted before any quality check, so their quality code
            // never matters.
            if (entity.vendorDerived) {
                vendorDerived++
                continue
            }
            // Locale.ROOT keeps the comparison independent of the default locale; "good" and
            // "Good" both match GOOD.
            val quality = entity.qualityCode.uppercase(Locale.ROOT)
            // Any other non-blank code drops the sample, while a blank or whitespace-only code
            // counts as measured. For example, "poor" is skipped and "" is counted.
            if (quality != "GOOD" && quality != "ACCEPTABLE" && quality != "OK" && !quality.isBlank()) {
                continue
            }
            measured++
        }
    }
    return RingEvidenceCounts(measured, vendorDerived)
}
