/*
 * Renders the blood-component part of the health screen as a section card followed by a metric
 * reference card. Every value shown comes from the parameters; this code only formats and lays it
 * out, and hands user actions back through onMeasureClick and onOpenDeviceSettings. Missing
 * summary numbers show as "—". The measure button switches to a progress label while
 * BLOOD_COMPONENT is the active metric. ValueChip draws the tinted pill holding each item row's
 * value.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.device.DerivedKindChip
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.Metric

/**
 * The function keeps no state of its own, so the card changes only when the caller recomposes it
 * with new arguments.
 */
@Composable
fun CompositionBloodSection(
    bloodComponentSourceLabel: String?,
    hasBloodComponentData: Boolean,
    bloodComponentSyncedCount: Int,
    bloodComponentMeasuredAt: Long?,
    bloodAverage: Double?,
    bloodMin: Double?,
    bloodMax: Double?,
    bloodSeriesValues: List<Double>,
    bloodItems: List<CompItem>,
    showMeasureButton: Boolean,
    activeMetric: Metric?,
    progressPercent: Int,
    resolvedBodyMessage: String?,
    nextBluetoothCalibrationMetric: Metric?,
    onOpenDeviceSettings: () -> Unit,
    onMeasureClick: () -> Unit
) {
    FsSectionCard("血液成分", {}) {
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.CenterVertically) {
            DerivedKindChip(DerivedKind.VendorDerived, true)
            // A null source label shows "—" in its place.
            Text("来源：${bloodComponentSourceLabel ?: "—"} 无创估算", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm), verticalAlignment = Alignment.CenterVertically) {
            // hasBloodComponentData, not the count, picks the text. When it is false the count is
            // hidden even if nonzero, and the label is dimmed to 45% ink.
            Text(if (!hasBloodComponentData) "暂无设备记录" else "$bloodComponentSyncedCount 项已同步", modifier = Modifier.weight(1f), style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = if (!hasBloodComponentData) FsTheme.colors.inkA(0.45f) else FsTheme.colors.ink)
            Text(compositionTimeLabel(bloodComponentMeasuredAt), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A cell runs compositionFmt only on a non-null value, so bloodMin = null shows "—"
            // with the unit still beside it. Each of the three cells has weight 1f, so they split
            // the row evenly.
            BodyCell(CompItem("平均值 · 尿酸", bloodAverage?.let { compositionFmt(it) } ?: "—", "μmol/L"), Modifier.weight(1f))
            BodyCell(CompItem("最小值", bloodMin?.let { compositionFmt(it) } ?: "—", "μmol/L"), Modifier.weight(1f))
            BodyCell(CompItem("最大值", bloodMax?.let { compositionFmt(it) } ?: "—", "μmol/L"), Modifier.weight(1f))
        }
        // This count is the size of bloodSeriesValues, which need not match
        // bloodComponentSyncedCount shown above.
        Text("已同步 ${bloodSeriesValues.size} 条记录 · 血脂四项按设备同步展示（未同步不补造）", modifier = Modifier.padding(bottom = FsTheme.space.sm), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        // The sparkline takes floats, so each Double is narrowed with toFloat.
        CompositionSparkline(bloodSeriesValues.map { it.toFloat() })
        // Dividers go only between rows because index 0 gets none. Three items draw two dividers,
        // and an empty list draws nothing.
        bloodItems.forEachIndexed { index, item ->
            if (index > 0) {
                HorizontalDivider(thickness = 1.dp, color = FsTheme.colors.divider)
            }
            Row(modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.CenterVertically) {
                Text(item.name, modifier = Modifier.weight(1f), style = FsTheme.type.caption, color = FsTheme.colors.inkA(0.8f))
                // A blank unit is dropped, so the chip holds only the value with no trailing
                // space. Otherwise the two are joined by one space: value 5.2 with unit X gives
                // "5.2 X".
                ValueChip(if (item.unit.isBlank()) item.value else "${item.value} ${item.unit}")
            }
        }
        if (showMeasureButton) {
            // While BLOOD_COMPONENT is active, the label embeds progressPercent, so 40 shows as
            // "测量中… 40%". Any other metric, or null, shows the start label. The same
            // onMeasureClick is wired in both states.
            FsButtonPrimary(if (activeMetric == Metric.BLOOD_COMPONENT) "测量中… $progressPercent%（保持佩戴）" else "快速测量血液成分", onMeasureClick, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md))
        }
        // The resolved message appears only when the next Bluetooth calibration targets this
        // metric, so messages meant for other metrics stay hidden here.
        if (nextBluetoothCalibrationMetric == Metric.BLOOD_COMPONENT) {
            // A finished measurement is shown in the brand color, anything else as a warning.
            resolvedBodyMessage?.let { msg -> Text(msg, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = if (msg.startsWith("本次测量")) FsTheme.colors.brand else FsTheme.colors.warn, modifier = Modifier.padding(top = FsTheme.space.xs)) }
        }
        // The calibration button shows whether or not any data has synced.
        FsButtonGhost(text = "去校准血液成分", onClick = onOpenDeviceSettings, modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md))
        Text("无创估算需实验室指标校准；官方 App 的「N 项异常」依赖其内置参考区间，本 App 未配置批准规则，故只报已同步项数与设备记录时间，不输出「正常/异常」结论；不用于确诊。", style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = FsTheme.space.md))
    }
    // The !! requires the catalog to hold an entry for MetricKey.Blood and throws otherwise. The
    // reference card is drawn after the section card, outside it.
    val metricRef = MetricReferenceCatalog.of(MetricKey.Blood)!!
    MetricReferenceCard(metricRef)
}

@Composable
private fun ValueChip(value: String) {
    // Clip runs before background, so the tint fills only the rounded shape. Padding comes last,
    // so it sits inside the tinted area.
    Box(modifier = Modifier.clip(RoundedCornerShape(FsTheme.shape.chip)).background(FsTheme.colors.inkA(0.05f)).padding(horizontal = 8.dp, vertical = 4.dp)) {
        Text(value, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
