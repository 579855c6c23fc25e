/*
 * Renders a card for choosing one metric from the capabilities the device reported, and highlights
 * the cell whose metric equals the current metric. The caller owns the selection: a tap only calls
 * onSelectMetric, so the highlight moves only when the caller passes a new metric back in. Each
 * capability becomes a MetricSelectCell, labelled from its derivedKind and given a chip when
 * SleepFoundationRegistry flags its code. With no capabilities, the card shows a hint chosen by
 * the connected flag instead.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MetricCapability
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/** 「选择测量项」— picker of live-measurable metrics reported by the device. */
@Composable
fun MeasurePickerSection(
    caps: List<MetricCapability>,
    metric: MetricKey,
    connected: Boolean,
    onSelectMetric: (MetricKey) -> Unit,
) {
    // Whenever caps is non-empty, the trailing caption ignores connected; only an empty list
    // splits on it.
    FsSectionCard(
        "选择测量项",
        trailing = {
            Text(
                if (caps.isEmpty()) (if (connected) "已连接 · 暂无可测项" else "未连接真机 · 暂不展示") else "按设备返回的能力",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        },
    ) {
        if (caps.isNotEmpty()) {
            // 3-up grid of capabilities (capability.name / 实测·推算); short rows are padded with spacers.
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // chunked(3) gives rows of at most three, so seven capabilities become rows of 3,
                // 3 and 1.
                caps.chunked(3).forEach { row ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Any derivedKind other than Measured is labelled 推算, and every capability
                        // whose metric equals the current one is drawn as selected.
                        row.forEach { c ->
                            MetricSelectCell(
                                name = c.name,
                                kind = if (c.derivedKind == DerivedKind.Measured) "实测" else "推算",
                                selected = metric == c.metric,
                                foundation = SleepFoundationRegistry.isFoundationObservationMetric(c.metric.code),
                                onClick = { onSelectMetric(c.metric) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // For a row of 1 this adds two weight(1f) spacers, so the lone cell keeps
                        // a third of the width instead of stretching across the whole row.
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
            Text(
                "未列出的指标：设备不支持或仅支持历史同步（以设备返回的能力为准）。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        } else {
            // Reached only when caps is empty, so this hint replaces the grid and its footer.
            Text(
                if (!connected)
                    "未连接真机：连接后按设备返回的能力列出可实时测量的项目。"
                else
                    "已连接，但设备本次未同步可实时测量的设备能力；可重连后重试。",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * Holds no state: its look follows selected and foundation, and the caller's modifier carries the
 * row weight.
 */
@Composable
private fun MetricSelectCell(
    name: String,
    kind: String,
    selected: Boolean,
    foundation: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // clip comes before background and clickable so the fill and the touch feedback take the
    // rounded shape. padding comes after clickable, so the padded area also responds to taps.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) FsTheme.colors.brand else FsTheme.colors.paper)
            .clickable(onClick = onClick)
            .padding(horizontal = 8.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(name,
            color = if (selected) Color.White else FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium))
        Spacer(Modifier.height(2.dp))
        Text(kind,
            color = if (selected) Color.White.copy(0.6f) else FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs)
        // On the selected brand fill the chip switches from Jade to Neutral.
        if (foundation) {
            Spacer(Modifier.height(4.dp))
            FsChip(
                "基础观察",
                tone = if (selected) FsTone.Neutral else FsTone.Jade,
                compact = true,
            )
        }
    }
}
