/*
 * Renders the two sleep-detail cards: one for the latest night's total sleep and its source
 * device, and one for the sleep goal. The goal card draws a local progress ring from slept versus
 * goal minutes. Beside the ring it lists quality, wake count and an efficiency percentage taken
 * from the night's breakdown, then shows evidence chips for up to three samples and an edit link.
 * Any missing value shows a dash placeholder and is never left blank or computed from partial
 * data.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.SampleEntity
import kotlin.math.roundToInt
import kotlin.text.drop

/** 最近一晚摘要：总睡眠时长 + 数据来源设备与固件，居中展示。 */
@Composable
internal fun SleepDetailLatestNightSection(latest: RealNight, sleepMinutes: Int, record: DeviceRecord?) {
    FsSectionCard {
        // CenterBlock centres every child horizontally and adds no spacing, so each row below sets
        // its own top padding.
        CenterBlock {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs)) {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(16.dp), tint = FsTheme.colors.inkA(0.45f))
                Text("最近一晚 · ${latest.date}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
            Row(modifier = Modifier.padding(top = FsTheme.space.sm), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.Start) {
                // Minutes are split with integer division and remainder, so 457 renders as 7 时 37
                // 分.
                Text(text = "${sleepMinutes / 60}", style = FsTheme.type.numericLg, color = FsTheme.colors.brand)
                Text(text = "时", style = FsTheme.type.headingSm, color = FsTheme.colors.brand)
                Text(text = "${sleepMinutes % 60}", style = FsTheme.type.numericLg, color = FsTheme.colors.brand)
                Text(text = "分", style = FsTheme.type.headingSm, color = FsTheme.colors.brand)
            }
            Text("总睡眠时长", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f), modifier = Modifier.padding(top = FsTheme.space.xs))
            Row(modifier = Modifier.padding(top = FsTheme.space.md), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.Top) {
                FsStatusChip("设备估算", FsTone.Gold)
                // Uses the device name unless it is blank, then the model, then a generic label. A
                // null record gives the not-connected label, and a null firmware gives a dash.
                FsStatusChip(
                    "${record?.name?.ifBlank { record.model ?: "设备" } ?: "未连接设备"} · 固件 ${record?.firmware ?: "—"}",
                    FsTone.Neutral,
                )
            }
        }
    }
}

/** 目标达成环 + 睡眠质量 + 证据。目标是静态设置值，用 FsSectionCard 承载。 */
@Composable
internal fun SleepDetailGoalSection(
    goalMinutes: Int,
    sleptMinutes: Int,
    goalSet: Boolean,
    night: RealNight?,
    sleepSamples: List<SampleEntity>,
    onEditGoal: () -> Unit,
) {
    // The goal is split into hours and minutes the same way as the latest-night total.
    FsSectionCard(title = "睡眠目标", meta = { Text(text = "当前目标 ${goalMinutes / 60} 时 ${goalMinutes % 60} 分", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f)) }) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md), verticalAlignment = Alignment.CenterVertically) {
            // 睡眠效率 = 总睡眠 / 卧床(上床→起床) 时间。两个时间都有时才算，缺一不假装。
            val bedSpan = night?.breakdown
            // The percentage is totalMinutes in milliseconds divided by the bed span. For example,
            // 420 minutes over an 8-hour span is 25,200,000 / 28,800,000 = 0.875, which rounds to
            // 88. It stays null when either bound is missing or the end is not after the start, so
            // a zero or negative span never divides.
            val absEff = bedSpan?.let { b ->
                val s = b.sleepStartMillis; val e = b.sleepEndMillis
                if (s != null && e != null && e > s) ((b.totalMinutes * 60_000.0 / (e - s)) * 100).roundToInt() else null
            }
            // When no goal is set, the ring gets 0, so both its arc and its centre text show
            // nothing slept.
            SleepGoalRing(value = if (goalSet) sleptMinutes else 0, max = goalMinutes, modifier = Modifier.size(116.dp))
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm), horizontalAlignment = Alignment.Start) {
                // A null night and a night with a null breakdown or quality show the same
                // placeholder.
                val qLabel = if (night == null) "—（设备未同步）" else (night.breakdown?.quality?.let { "等级 $it" } ?: "—（设备未同步）")
                GoalStat("睡眠质量", qLabel)
                GoalStat("觉醒次数", night?.breakdown?.wakeCount?.let { "$it 次" } ?: "—（设备未同步）")
                GoalStat("睡眠效率", absEff?.let { "$it%（总睡眠/卧床）" } ?: "—（设备未同步时间窗）")
            }
        }
        // The strip shows the last three list entries in reverse list order. Each label drops the
        // first five characters of the isoDate text. With no samples the strip is omitted.
        val recent = sleepSamples.takeLast(3)
        if (recent.isNotEmpty()) {
            FsEvidenceStrip(
                recent.reversed().map { sample ->
                    isoDate(sample.observedAtMillis).drop(5) to evidenceLevelOf(sample.qualityCode, sample.vendorDerived)
                },
                modifier = Modifier.padding(top = FsTheme.space.sm),
            )
        }
        // clip comes before clickable so the ripple is rounded. The inner padding comes after
        // clickable, so it enlarges the touch area rather than spacing it out.
        Text("修改目标", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand, modifier = Modifier.padding(top = FsTheme.space.sm).clip(RoundedCornerShape(8.dp)).clickable { onEditGoal() }.padding(horizontal = 8.dp, vertical = 8.dp))
    }
}

/** 目标达成环（本地绘制）。按 value/max 比例画进度弧，起点为顶部，顺时针累进。 */
@Composable
private fun SleepGoalRing(value: Int, max: Int, modifier: Modifier = Modifier) {
    // A max of zero or less yields 0 instead of dividing. Over-target values clamp to a full ring,
    // so 540 of 480 gives 1.
    val frac = if (max > 0) (value.toFloat() / max).coerceIn(0f, 1f) else 0f
    val track = FsTheme.colors.controlBg
    val progress = FsTheme.colors.brand
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            val stroke = 11.dp.toPx()
            // The full-circle track is drawn first so the progress arc paints over it. -90° puts
            // the start at the top because Compose angles begin at three o'clock and sweep
            // clockwise.
            drawArc(color = track, startAngle = -90f, sweepAngle = 360f, useCenter = false, style = Stroke(width = stroke, cap = StrokeCap.Round))
            drawArc(color = progress, startAngle = -90f, sweepAngle = frac * 360f, useCenter = false, style = Stroke(width = stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The centre shows the raw value, not the clamped fraction, so exceeding the goal
            // still reads correctly.
            Text(text = "${value / 60}", style = FsTheme.type.numericMd, color = FsTheme.colors.ink)
            Text(text = "时 ${value % 60} 分", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        }
    }
}

/** 目标卡内一行 label-value。 */
@Composable
private fun GoalStat(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        // The fixed label width lines up the values of every GoalStat row into one column.
        Text(text = label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.width(72.dp))
        Text(text = value, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
    }
}

@Composable
private fun CenterBlock(content: @Composable ColumnScope.() -> Unit) {
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(0.dp), content = content)
}
