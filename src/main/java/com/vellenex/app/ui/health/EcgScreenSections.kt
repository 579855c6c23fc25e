/*
 * Builds the stateless Compose sections of a single-day ECG screen: a hero header, a date
 * switcher, a disconnected hint, the day's record list or an empty state, a quick-measure button,
 * footer links and a disclaimer. Every public section takes only plain values and callbacks, so
 * the caller owns the selected date, the connection flag and the record list, and decides the
 * order in which sections appear. Each record card turns an EcgReading into points with ecgPoints
 * and draws them through EcgView, with fixed scaling chosen by hasUsableMv on the reading's
 * millivolt data.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.domain.EcgReading
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Passes onBack straight to FsHealthHero and adds a date icon as its trailing content, which calls
 * onJumpToday when tapped; the icon's description string makes it readable to accessibility
 * services.
 */
@Composable
fun EcgScreenHeroHeader(onBack: () -> Unit, onJumpToday: () -> Unit) {
    FsHealthHero(
        eyebrow = "监测 · 心电",
        title = "心电图",
        subtitle = "设备实测波形与指标 · 仅健康观察，不构成诊断",
        onBack = onBack,
    ) {
        // Clipping comes before clickable, so the press ripple is drawn inside the 28dp circle
        // rather than its square bounds.
        Box(
            Modifier.size(28.dp).clip(CircleShape).clickable(onClick = onJumpToday),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                Icons.Filled.DateRange,
                "回到今天",
                Modifier.size(20.dp),
                tint = FsTheme.colors.onBrandText.copy(alpha = 0.8f),
            )
        }
    }
}

/**
 * Shown only when the day has no readings; the connected flag controls both the wording and
 * whether the add badge responds to taps.
 */
@Composable
private fun EcgEmptyState(onClick: () -> Unit, connected: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(vertical = 36.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // BottomEnd places the 38dp add badge over the bottom-right corner of the 132dp tile, so
        // the two boxes overlap.
        Box(contentAlignment = Alignment.BottomEnd) {
            Box(
                Modifier.size(132.dp).clip(RoundedCornerShape(24.dp))
                    .background(FsTheme.colors.brandTint)
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(24.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    Icons.Filled.Favorite,
                    null,
                    Modifier.size(52.dp),
                    tint = ECG_CORAL.copy(alpha = 0.75f),
                )
            }
            // When disconnected, the badge turns grey through inkA(0.2f) and clickable is
            // disabled, so onClick cannot fire even though the plus icon still shows.
            Box(
                Modifier.size(38.dp).clip(CircleShape)
                    .background(if (connected) FsTheme.colors.brand else FsTheme.colors.inkA(0.2f))
                    .clickable(enabled = connected, onClick = onClick),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Filled.Add, null, Modifier.size(22.dp), tint = FsTheme.colors.onBrandText)
            }
        }
        // Connected shows "no ECG record today" with a pointer to the quick-measure button;
        // disconnected asks the user to connect a ring that supports ECG first.
        val line1 = if (connected) "今天还没有心电记录" else "请先连接支持心电图的戒指"
        Text(
            line1,
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
        )
        val line2 = if (connected) {
            "点击下方「快速测量」开始"
        } else {
            "连接后即可在设备上完成单次心电采集"
        }
        Text(line2, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/**
 * Renders a full-width primary button on a card-coloured strip; hint becomes the button label, and
 * enabled is forwarded unchanged, so the caller decides when measuring is allowed.
 */
@Composable
fun QuickMeasureButton(enabled: Boolean, hint: String, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth()
            .background(FsTheme.colors.card)
            .padding(horizontal = FsTheme.space.pageH, vertical = 10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        FsButtonPrimary(
            text = hint,
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Builds one tappable card per reading: the local time with a chevron, three metric columns, then
 * a 64dp waveform strip.
 */
@Composable
private fun EcgRecordCard(reading: EcgReading, onClick: () -> Unit) {
    // Computed directly in composition rather than remembered, so ecgPoints runs again whenever
    // this card recomposes.
    val points = ecgPoints(reading)
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Converts observedAt with the device's default zone and formats it on a 24-hour
            // clock; a reading at 2:05:09 pm local time shows as "14:05:09".
            Text(
                reading.observedAt.atZone(ZoneId.systemDefault()).format(
                    DateTimeFormatter.ofPattern("HH:mm:ss"),
                ),
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            // The weighted spacer takes the leftover width, which pushes the chevron to the right
            // edge.
            Spacer(Modifier.weight(1f))
            Icon(
                Icons.Filled.KeyboardArrowRight,
                null,
                Modifier.size(16.dp),
                tint = FsTheme.colors.inkA(0.45f),
            )
        }
        // Each metric has weight 1f, so the three share the row in equal thirds; a null average
        // shows as "--" instead of a number.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            EcgRecordMetric(
                label = "心率",
                value = reading.aveHeart?.toString() ?: "--",
                unit = "次/分",
                modifier = Modifier.weight(1f),
            )
            EcgRecordMetric(
                label = "QT 间期",
                value = reading.aveQt?.toString() ?: "--",
                unit = "毫秒",
                modifier = Modifier.weight(1f),
            )
            EcgRecordMetric(
                label = "HRV",
                value = reading.aveHrv?.toString() ?: "--",
                unit = "毫秒",
                modifier = Modifier.weight(1f),
            )
        }
        // fixedScale is true only when hasUsableMv accepts waveformMv, and the drawing rate comes
        // from the reading's drawSampleHz().
        EcgView(
            samples = points,
            modifier = Modifier.fillMaxWidth().height(64.dp),
            lineColor = ECG_CORAL,
            gridMinorColor = ECG_PAPER_GRID_MINOR,
            gridMajorColor = ECG_PAPER_GRID_MAJOR,
            fixedScale = hasUsableMv(reading.waveformMv),
            sampleRateHz = reading.drawSampleHz(),
        )
    }
}

/**
 * Stacks label, value and unit in a centred column; the modifier is how the parent Row passes in
 * the weight that sets its width.
 */
@Composable
private fun EcgRecordMetric(label: String, value: String, unit: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            label,
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        Text(
            value,
            color = FsTheme.colors.ink,
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
        Text(
            unit,
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * Arrows only call the callbacks and no range is checked here, so any limit on moving past a date
 * belongs to the caller; the label is formatted with DATE_FMT.
 */
@Composable
fun EcgDateSwitcherSection(selectedDate: LocalDate, onPreviousDay: () -> Unit, onNextDay: () -> Unit) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            Icons.Filled.KeyboardArrowLeft,
            "前一天",
            Modifier.size(32.dp).clickable(onClick = onPreviousDay).padding(6.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
        Text(
            selectedDate.format(DATE_FMT),
            Modifier.width(140.dp),
            color = FsTheme.colors.inkA(0.8f),
            style = FsTheme.type.body.copy(fontWeight = FontWeight.Medium),
            textAlign = TextAlign.Center,
        )
        Icon(
            Icons.Filled.KeyboardArrowRight,
            "后一天",
            Modifier.size(32.dp).clickable(onClick = onNextDay).padding(6.dp),
            tint = FsTheme.colors.inkA(0.45f),
        )
    }
}

/**
 * A fixed hint for a device that is bound but not connected, drawn in goldDeep to set it apart
 * from the muted captions.
 */
@Composable
fun EcgDisconnectedHintSection() {
    Text(
        "设备已绑定但当前未连接；点击下方「重连设备」或开始测量时会自动重连。",
        Modifier.fillMaxWidth(),
        color = FsTheme.colors.goldDeep,
        style = FsTheme.type.captionXs,
        textAlign = TextAlign.Center,
    )
}

/**
 * Emits no container of its own, so in the non-empty branch the header, strip and cards become
 * separate children of the caller's layout. An empty list hands onStart to EcgEmptyState.
 */
@Composable
fun EcgDayRecordsSection(
    records: List<EcgReading>,
    connected: Boolean,
    onStart: () -> Unit,
    onOpenRecord: (EcgReading) -> Unit,
) {
    if (records.isEmpty()) {
        EcgEmptyState(onClick = onStart, connected = connected)
    } else {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Text(
                "ECG测试记录",
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                color = FsTheme.colors.ink,
            )
            Spacer(Modifier.weight(1f))
            // The count follows the list size; three readings show as "3 条记录".
            Text(
                "${records.size} 条记录",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // These metric–letter pairs are constant and do not depend on the readings shown.
        FsEvidenceStrip(
            listOf("心率" to "A", "HRV" to "A", "心律失常检出" to "C"),
            modifier = Modifier.padding(bottom = 6.dp),
        )
        // Cards appear in list order and are all composed at once, since no lazy list is used;
        // each lambda captures its own reading, so onOpenRecord gets the tapped item.
        for (reading in records) {
            EcgRecordCard(reading = reading, onClick = { onOpenRecord(reading) })
        }
    }
}

/**
 * Two centred text links, the archive link in the brand colour and the measure link muted; the 8dp
 * padding after clickable pads the text while keeping it inside the tap area.
 */
@Composable
fun EcgFooterLinksSection(onOpenArchive: () -> Unit, onOpenMeasure: () -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Top) {
        Text(
            "心电档案 · PTT / 多导联",
            Modifier.clickable(onClick = onOpenArchive).padding(8.dp),
            color = FsTheme.colors.brand,
            style = FsTheme.type.captionXs,
        )
        Text(
            "单项实时测量",
            Modifier.clickable(onClick = onOpenMeasure).padding(8.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

/**
 * A fixed reminder that the ECG is for health observation only and is not a diagnosis, advising
 * medical care for chest pain, palpitations or fainting.
 */
@Composable
fun EcgDisclaimerSection() {
    Text(
        "心电图仅作健康观察参考，不构成诊断；如有胸痛、心悸、晕厥等不适，请及时就医。",
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
        textAlign = TextAlign.Center,
    )
}
