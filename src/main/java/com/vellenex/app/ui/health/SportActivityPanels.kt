/*
 * Renders activity panels for a health screen in Compose: a workout card driven by the device, a
 * step progress ring, a compact stat row, a seven-day step bar chart and a step analysis card over
 * a chosen window. The workout card reads the workout and event state flows from the domain object
 * reached through LocalLocator, and it sends start, pause, resume and stop requests keyed by the
 * connected device's mac. The week bars and the analysis card both index a DailyActivity list by
 * date and look up days counted back from LocalDate.now(). A date with no record is treated as
 * absent rather than as zero steps.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.LocalFsToast
import com.vellenex.app.domain.DailyActivity
import java.time.LocalDate

/** 设备运动预设类型（键 → 显示名）。 */
private val DEVICE_WORKOUT_TYPES = listOf("walk" to "步行", "run" to "跑步", "ride" to "骑行")

/** 设备端运动卡片：由设备计时计数，可开始、暂停、继续、结束，并显示设备同步的运动数据。 */
@Composable
fun DeviceWorkoutCard(onOpenDevices: () -> Unit) {
    val locator = LocalLocator.current
    val connected = rememberRealConnected()
    val mac = connected?.mac
    val toast = LocalFsToast.current
    val workout by locator.domain.workout.collectAsState()
    val events by locator.domain.events.collectAsState()
    // Without a mac the support query is skipped, so an unconnected device counts as unsupported.
    val supports = mac != null && locator.domain.supportsWorkout(mac)
    // Holds the key of the workout type whose start request is pending, or null. While it is set,
    // further start taps are ignored.
    var starting by remember { mutableStateOf<String?>(null) }
    // Reruns each time the latest event value changes. WorkoutFailed clears the pending key and
    // shows its message as a toast, WorkoutStarted only clears the key, and any other event leaves
    // a pending start in place.
    LaunchedEffect(events) {
        when (val e = events) {
            is VendorEvent.WorkoutFailed -> { starting = null; toast(e.message) }
            is VendorEvent.WorkoutStarted -> starting = null
            else -> Unit
        }
    }
    FsSectionCard(
        title = "设备运动",
        trailing = {
            val (txt, tone) = when {
                // Paused is checked before active alone, so an active paused workout gets the
                // warning chip. A non-null workout that is not active is shown as finished.
                workout?.active == true && workout?.paused == true -> "已暂停" to FsTone.Warn
                workout?.active == true -> "进行中" to FsTone.Jade
                workout != null -> "已结束" to FsTone.Neutral
                else -> "未开始" to FsTone.Neutral
            }
            FsStatusChip(txt, tone)
        },
    ) {
        // The branches are tried in order: no connection, then an unsupported device, then an
        // active workout, then a finished summary, and otherwise the type picker.
        when {
            connected == null ->
                FsEmptyState(
                    title = "未连接设备",
                    hint = "设备运动由设备端计时计数（戒指 startSportModel / 手链 controlSportJL），连接后可开始。",
                ) { FsButtonGhost("去连接设备", onOpenDevices) }
            !supports -> HealthInfoLine("当前设备不支持运动记录，不提供入口。")
            workout?.active == true -> {
                val w = workout!!
                val m = w.metrics
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    HealthStatBox("时长", fmtWorkoutDuration(m.durationSec), Modifier.weight(1f))
                    // Metres are divided by 1000 before fmt2, so 2345 m is passed in as 2.345. A
                    // distance of zero or less shows a dash.
                    HealthStatBox(
                        "距离",
                        if (m.distanceM > 0) fmt2(m.distanceM / 1000.0) + " km" else "—",
                        Modifier.weight(1f),
                    )
                    // Calories of zero or less show a dash instead of a formatted value.
                    HealthStatBox(
                        "卡路里",
                        if (m.caloriesKcal > 0) fmt1(m.caloriesKcal) + " 千卡" else "—",
                        Modifier.weight(1f),
                    )
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    // A null heart rate shows a dash, and steps show a dash when the count is not
                    // positive.
                    HealthStatBox("心率", m.heartRate?.let { "$it bpm" } ?: "—", Modifier.weight(1f))
                    HealthStatBox("步数", if (m.steps > 0) "${m.steps} 步" else "—", Modifier.weight(1f))
                }
                Spacer(Modifier.height(FsTheme.space.md))
                // A single toggle button offers resume while paused and pause otherwise. Each
                // action runs only when a mac is present.
                if (w.paused) {
                    FsButtonPrimary("继续运动", { mac?.let { locator.domain.resumeWorkout(it) } }, modifier = Modifier.fillMaxWidth())
                } else {
                    FsButtonGhost("暂停", { mac?.let { locator.domain.pauseWorkout(it) } }, modifier = Modifier.fillMaxWidth())
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                // Stop sends a request to the device. The card switches to the summary only once
                // the workout state flow reports the workout as inactive.
                FsButtonGhost("结束运动", { mac?.let { locator.domain.stopWorkout(it) } }, modifier = Modifier.fillMaxWidth())
                // The caption adds a note about missing step data when the device reports zero or
                // fewer steps.
                Text(
                    "数据为设备实时同步" + if (m.steps <= 0) "；当前设备不提供步数。" else "。",
                    modifier = Modifier.padding(top = FsTheme.space.sm),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            // The finished summary shows duration, distance and calories but no heart rate or
            // steps.
            workout != null -> {
                val m = workout!!.metrics
                Text("本次运动已结束（设备同步）", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    HealthStatBox("时长", fmtWorkoutDuration(m.durationSec), Modifier.weight(1f))
                    HealthStatBox("距离", if (m.distanceM > 0) fmt2(m.distanceM / 1000.0) + " km" else "—", Modifier.weight(1f))
                    HealthStatBox("卡路里", if (m.caloriesKcal > 0) fmt1(m.caloriesKcal) + " 千卡" else "—", Modifier.weight(1f))
                }
                Spacer(Modifier.height(FsTheme.space.md))
                // clearWorkout takes no mac, so the summary can be dismissed even after the device
                // disconnects.
                FsButtonGhost("关闭总结", { locator.domain.clearWorkout() }, modifier = Modifier.fillMaxWidth())
            }
            else -> {
                Text(
                    "选择类型后由设备端开始计时（手机不参与计数）。",
                    color = FsTheme.colors.inkA(0.65f),
                    style = FsTheme.type.captionXs,
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
                    // Lays out one equal-width button per entry in DEVICE_WORKOUT_TYPES, in list
                    // order.
                    DEVICE_WORKOUT_TYPES.forEach { (key, label) ->
                        Box(Modifier.weight(1f)) {
                            // Only the pending type shows the loading label. The other buttons
                            // keep their labels, but their taps are ignored until starting is
                            // cleared.
                            val busy = starting == key
                            FsButtonGhost(
                                text = if (busy) "启动中…" else label,
                                onClick = {
                                    if (starting == null && mac != null) {
                                        // The pending key is set before the request is sent. A
                                        // second tap therefore already sees a non-null key and
                                        // does nothing.
                                        starting = key
                                        locator.domain.startWorkout(mac, key)
                                    }
                                },
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 步数环：底环 + 按目标比例的进度弧，中间显示步数与目标。 */
@Composable
internal fun StepRing(steps: Int, goal: Int?, modifier: Modifier = Modifier) {
    // The ratio is clamped to 0..1, and a null goal or a goal of zero or less gives 0. For
    // example, 6000 steps against 8000 gives 0.75, a 270° arc, and 9000 steps against 8000 clamps
    // to a full circle.
    val progress = if (goal != null && goal > 0) (steps.toFloat() / goal).coerceIn(0f, 1f) else 0f
    val track = FsTheme.colors.controlBg
    val fill = FsTheme.colors.brand
    Box(modifier, contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val stroke = 12.dp.toPx()
            // A start angle of -90° begins both the track and the arc at the top of the circle,
            // sweeping clockwise.
            drawArc(track, -90f, 360f, false, style = Stroke(stroke, cap = StrokeCap.Round))
            // The progress arc is drawn only when a goal exists. Without one, the ring is just the
            // grey track.
            if (goal != null) drawArc(fill, -90f, progress * 360f, false, style = Stroke(stroke, cap = StrokeCap.Round))
        }
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("$steps", color = FsTheme.colors.ink, style = FsTheme.type.display)
            // Under the count, the text shows "/ goal" when a goal is set and the step unit
            // otherwise.
            Text(if (goal != null) "/ $goal" else "步", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
    }
}

/** 次级活动统计小条（水平紧凑）。 */
@Composable
internal fun ActivityStat(label: String, value: String, unit: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // An 8dp coloured dot marks the row, and the weighted spacer pushes the value and unit to
        // the right edge.
        Box(Modifier.size(8.dp).clip(CircleShape).background(color))
        Text(label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
        Spacer(Modifier.weight(1f))
        Text(value, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        Text(unit, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

/** 近 7 日步数柱；无记录的日期显示 — 与细线底纹，当天高亮。 */
@Composable
internal fun ActivityWeekBars(days: List<DailyActivity>) {
    // If several entries share a date, associateBy keeps the last one. The map is rebuilt only
    // when the list instance changes.
    val byDate = remember(days) { days.associateBy { it.date } }
    val today = LocalDate.now()
    // Offsets run 6 down to 0, so the oldest day comes first and today is last. The paired steps
    // value is null when that date has no record.
    val week = (6 downTo 0).map { offset -> val d = today.minusDays(offset.toLong()); d to byDate[d]?.steps }
    // The floor of 1 keeps the division below from dividing by zero when every day is missing or
    // all counts are 0.
    val maxSteps = (week.mapNotNull { it.second }.maxOrNull() ?: 1).coerceAtLeast(1)
    Row(Modifier.fillMaxWidth().height(110.dp), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs), verticalAlignment = Alignment.Bottom) {
        week.forEachIndexed { index, (d, s) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Text(s?.toString() ?: "—", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                Box(Modifier.weight(1f).width(FsTheme.space.xs), contentAlignment = Alignment.BottomCenter) {
                    if (s != null) {
                        // Bar height scales linearly up to 56dp against the week's maximum: with a
                        // 10000-step peak, a 5000-step day is 28dp tall. The last index, today, is
                        // drawn in gold.
                        Box(
                            Modifier.fillMaxWidth().height((s.toFloat() / maxSteps * 56f).dp).clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                                .background(if (index == week.size - 1) fsChartColor(FsChartColors.gold) else fsChartColor(FsChartColors.jade).copy(alpha = 0.8f)),
                        )
                    } else {
                        // A day without a record gets a flat 2dp line instead of a bar.
                        Box(Modifier.fillMaxWidth().height(2.dp).background(FsTheme.colors.controlBg))
                    }
                }
                // Dropping the first five characters of an ISO yyyy-MM-dd string leaves the
                // month-day part for the axis label.
                Text(d.toString().drop(5), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = FsTheme.space.xs))
            }
        }
    }
}

/**
 * AI 分析卡：按所选时段汇总设备日活动步数，并与前一同长时段对比；
 * 该时段无数据时显示占位，不生成结论。
 */
@Composable
fun ActivityAnalysisCard(days: List<DailyActivity>) {
    // The selected window is local state and starts at Today. Tapping a chip replaces it and
    // recomposes the card.
    var window by remember { mutableStateOf(ActivityWindow.Today) }
    val byDate = remember(days) { days.associateBy { it.date } }
    val today = LocalDate.now()
    // 当前与上一窗口长度相同、首尾相邻
    fun totals(offset: Int): List<Pair<LocalDate, Int>> =
        (offset until window.days + offset).mapNotNull { off ->
            val d = today.minusDays(off.toLong()); byDate[d]?.let { d to it.steps }
        }
    // For a window of N days, cur covers offsets 0 to N-1 and prev covers N to 2N-1, so the two
    // spans are equal in length and adjacent. Only days with a record are included.
    val cur = totals(0)
    val prev = totals(window.days)
    FsSectionCard(title = "AI 分析", trailing = { FsStatusChip("本地摘要", FsTone.Neutral) }) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ActivityWindow.entries.forEach { w ->
                val selected = w == window
                Box(
                    Modifier.clip(CircleShape)
                        .background(if (selected) FsTheme.colors.brandSoft else FsTheme.colors.cardAlt)
                        .clickable { window = w }
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(w.label, color = if (selected) FsTheme.colors.brandDark else FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
        }
        Spacer(Modifier.height(FsTheme.space.sm))
        Text("分析${window.label}的活动数据", color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(4.dp))
        // With no recorded days in the current window, no statistics or comparison are produced.
        if (cur.isEmpty()) {
            // 整块数据为空：不伪造窗口结论
            Text(
                "该时段暂无设备日活动，未生成分析（不补造）。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
        } else {
            // The average is taken over recorded days only, not over the window length. Records of
            // 4000 and 6000 steps give 5000 even in a seven-day window.
            val curAvg = cur.map { it.second }.average()
            // latest is the most recent recorded date. cur is non-empty in this branch, so the
            // maximum exists.
            val latest = cur.maxByOrNull { it.first }!!
            Text(
                "本时段共 ${cur.size} 天有记录，平均 ${curAvg.toInt()} 步/天，最高 ${cur.maxOf { it.second }} 步，最低 ${cur.minOf { it.second }} 步；最近一天 ${latest.second} 步（${latest.first.toString().drop(5)}）。",
                color = FsTheme.colors.inkA(0.8f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
            // 缺前一窗口数据 → 整段不输出（不编默认可比对）
            if (prev.isNotEmpty()) {
                // Both sides are averages over recorded days only. For example, 5000 against
                // 5600.5 gives a delta of -600.5, shown as a drop of 600 because toInt truncates
                // the absolute value.
                val delta = curAvg - prev.map { it.second }.average()
                // A delta of exactly zero is reported as a rise.
                val direction = if (delta >= 0) "上升" else "下降"
                Text(
                    "与前 ${window.days} 天相比，日均${direction} ${kotlin.math.abs(delta).toInt()} 步。",
                    modifier = Modifier.padding(top = 4.dp),
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs,
                )
            }
        }
        // The disclaimer is shown for every window, whether or not any data exists.
        Text(
            "以上为设备端活动记录统计，不构成诊断。",
            modifier = Modifier.padding(top = FsTheme.space.xs),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}
