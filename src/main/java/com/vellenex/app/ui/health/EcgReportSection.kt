package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.domain.EcgReading

import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Screen for one ECG record. The chart's scale mode and its caption both come from one waveform
 * check, and the chosen tab decides whether the metric cards or the risk analysis fills the body.
 */
@Composable
fun EcgRecordDetail(
    record: EcgReading,
    onBack: () -> Unit,
    onStartAgain: () -> Unit,
    onOpenArchive: () -> Unit,
) {
    // The tab starts on Metrics each time this screen enters composition, because remember keeps
    // it only across recompositions.
    var tab by remember { mutableStateOf(EcgReportTab.Metrics) }
    // Computed once per recomposition so the chart's fixedScale flag and the caption below always
    // agree.
    val hasRealWaveform = hasUsableMv(record.waveformMv)
    // May be null. The caption then shows a dash in place of the rate, so a missing rate never
    // prints as "null".
    val ecgSampleHz = record.drawSampleHz()
    FsScaffold(
        header = {
            FsHealthHero(
                eyebrow = "监测 · 心电报告",
                title = "心电分析",
                subtitle = "${reportTimeLabel(record)} · 设备实测，不构成诊断",
                onBack = onBack,
            )
        },
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Both buttons take weight 1f, so they split the row evenly whatever their label
            // lengths.
            FsButtonPrimary("重新测量", onStartAgain, modifier = Modifier.weight(1f))
            FsButtonGhost("更多心电功能", onOpenArchive, modifier = Modifier.weight(1f))
        }

        FsSectionCard {
            // fixedScale is true only when hasUsableMv accepts the record's waveformMv, so
            // uncalibrated data is not drawn against the fixed grid scale.
            EcgView(
                samples = ecgPoints(record),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(220.dp),
                lineColor = ECG_CORAL,
                gridMinorColor = ECG_PAPER_GRID_MINOR,
                gridMajorColor = ECG_PAPER_GRID_MAJOR,
                fixedScale = hasRealWaveform,
                sampleRateHz = ecgSampleHz,
            )
            // The caption mirrors the scale mode. Without a usable waveform it labels the trace as
            // raw, uncalibrated signal. Otherwise it states the 25 mm/s and 10 mm/mV paper scale.
            Text(
                if (!hasRealWaveform) "原始信号（未标定）, ${ecgSampleHz ?: "—"} Hz"
                else "25 mm/s, 10 mm/mV, ${ecgSampleHz ?: "—"} Hz",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Start,
            )
        }

        // The tab row writes straight back into the local tab state, so a tap recomposes the when
        // block below.
        EcgReportTabs(tab = tab, onTabSelect = { tab = it })

        when (tab) {
            EcgReportTab.Metrics -> {
                EcgHeartMetricCard(record)
                EcgHrvMetricCard(record)
                EcgWaveMetricCard(record)
            }
            // Risk replaces all three metric cards rather than adding to them.
            EcgReportTab.Risk -> EcgRiskAnalysis(record)
        }

        Text(
            "以上为设备实测指标与设备风险指数，不构成诊断；如有胸痛、心悸、晕厥等不适，请及时就医。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        )
    }
}

@Composable
private fun EcgReportTabs(tab: EcgReportTab, onTabSelect: (EcgReportTab) -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
    ) {
        // Tabs appear left to right in enum declaration order, each taking an equal share of the
        // row's width.
        EcgReportTab.entries.forEach { item ->
            val active = item == tab
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable(onClick = { onTabSelect(item) })
                    .padding(vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    item.label,
                    style = FsTheme.type.bodySm.copy(
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                    ),
                    color = if (active) FsTheme.colors.ink else FsTheme.colors.inkA(0.45f),
                )
                Spacer(Modifier.height(8.dp))
                // Inactive tabs keep a zero-width indicator, not none at all, so every column
                // stays the same height and labels do not shift when the selection changes.
                Box(
                    Modifier
                        .width(if (active) 34.dp else 0.dp)
                        .height(2.dp)
                        .background(FsTheme.colors.ink),
                )
            }
        }
    }
}

/**
 * Converts the record time to the device's default zone before comparing dates. A reading observed
 * today at 09:05:03 yields "今日,09:05:03". A reading from any other day uses DATE_FMT for the day
 * part.
 */
private fun reportTimeLabel(record: EcgReading): String {
    val zoned = record.observedAt.atZone(ZoneId.systemDefault())
    val time = zoned.format(DateTimeFormatter.ofPattern("HH:mm:ss"))
    // LocalDate.now() also uses the system default zone, so both sides of the today check are
    // taken in the same zone.
    val day = if (zoned.toLocalDate() == LocalDate.now()) "今日" else zoned.format(DATE_FMT)
    return "$day,$time"
}
