/*
 * Renders the activity and workout screen for the connected device: today's steps, calories,
 * distance and sleep, a weekly step chart, the device's workout records, its sport capability
 * flags and a step-goal picker. Data comes in from the locator's state flows (domain events,
 * per-device daily activity, live metrics). It goes out through domain calls that request activity
 * or sport records, or write a step goal. Replies arrive later as events, which a LaunchedEffect
 * folds into local state. Reading and error state are keyed to the MAC, so they reset when the
 * device changes, and records are read again three seconds after the device reports a workout
 * stop.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.ble.SportRecordItem
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsReferenceLine
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.LocalLocator

import java.time.Instant
import java.time.LocalDate
import java.util.Locale

import kotlinx.coroutines.delay

@Composable
fun SportScreen(mode: String? = null, onBack: () -> Unit, onConnect: () -> Unit = {}, onNavigate: (String) -> Unit) {
    // Returns before any state is remembered or any flow is collected, so phone mode never
    // subscribes to device flows and never issues device reads.
    if (mode == "phone") { PhoneWorkoutScreen(onBack = onBack, onNavigate = onNavigate); return }
    val locator = LocalLocator.current
    val connected = rememberRealConnected()
    // Null whenever no real device is connected, and most branches below take their disconnected
    // path from this.
    val mac = connected?.mac
    // Holds only the most recent domain event; the LaunchedEffect below reacts to each new value
    // of it.
    val evt by locator.domain.events.collectAsState()
    val activityFlow by locator.domain.activity.collectAsState()
    val metrics by locator.liveMetrics.byMetric.collectAsState()
    // 设备运动记录：进入页 / 运动结束后刷新
    var records by remember { mutableStateOf<List<SportRecordItem>>(emptyList()) }
    // 当前展开详情的记录（按开始时间标识）
    var expandedId by remember { mutableStateOf<Long?>(null) }
    // 主动发起的运动记录读取状态与失败原因，切换设备时重置
    var readingRecords by remember(mac) { mutableStateOf(false) }
    var recordsError by remember(mac) { mutableStateOf<String?>(null) }

    // 步数目标（按设备从设备域读取）
    var stepGoal by remember(mac) { mutableStateOf<Int?>(mac?.let { locator.domain.stepGoal(it) }) }
    // 步数目标编辑弹窗
    var showGoalDialog by remember { mutableStateOf(false) }

    val today = LocalDate.now()
    // With several entries dated today, lastOrNull keeps the one that comes latest in the list.
    val days = activityFlow[mac] ?: emptyList()
    val todayActivity = days.lastOrNull { it.date == today }
    // 设备直推的睡眠：metrics 里 metric == "sleep_summary"，按 mac 过滤 + 取 observedAt 是今日的最新一条
    val sleep = metrics["sleep_summary"] ?: emptyList()
    // When no MAC is known, entries from every device pass the first filter. The date match
    // compares text, so it relies on isoDate producing the same yyyy-MM-dd form as
    // LocalDate.toString.
    val sleepSummaryEntity = sleep.filter { mac == null || it.mac.equals(mac, ignoreCase = true) }
        .filter { isoDate(it.observedAtMillis) == today.toString() }
        .maxByOrNull { it.observedAtMillis }
    // The value is truncated to whole minutes, so 412.8 becomes 412.
    val todaySleepMinutes = sleepSummaryEntity?.value?.toInt()

    // Any new event restarts this effect, which cancels a WorkoutStopped wait that is still in its
    // three-second delay. Events for another MAC fall through every branch and are ignored.
    LaunchedEffect(evt) {
        val e = evt ?: return@LaunchedEffect
        when {
            e is VendorEvent.SportRecordsReceived && e.mac == mac -> { records = e.records; readingRecords = false; recordsError = null }
            // Waits three seconds and then requests the records again, setting the reading flag
            // first so the status chip shows the read in progress.
            e is VendorEvent.WorkoutStopped && e.mac == mac -> { delay(3000L); mac?.let { readingRecords = true; locator.domain.readSportRecords(it) } }
            // 运动记录读取失败时熄灭读取中、把原因展示出来
            e is VendorEvent.Error && e.op == "readSportRecords" -> { readingRecords = false; recordsError = e.message }
        }
    }
    // 进入页 / 切换设备时读取日活动与运动记录
    LaunchedEffect(mac) { if (mac != null) {
        // Requests daily activity first, then sport records. The reading flag is set and any old
        // error cleared before the record request, so the UI shows the read as pending until a
        // SportRecordsReceived or Error event arrives.
        locator.domain.readActivity(mac)
        readingRecords = true; recordsError = null; locator.domain.readSportRecords(mac)
    } }

    val hasDev = connected != null
    ModuleShell(
        title = "运动与活动", status = "今日活动与运动记录", eyebrow = "监测 · 活动", live = hasDev, tabs = emptyList(), selected = "", onSelect = {}, onBack = onBack, route = "app/data", onRoute = onNavigate,
    ) {
        // 今日活动：仅展示设备端同步的数据，不合成
        FsSectionCard("今日活动", action = { Text(connected?.name ?: "未连接设备", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }) {
            // The empty state shows whenever today has no entry, even if earlier days exist; those
            // still feed the weekly card below.
            if (todayActivity == null) {
                FsEmptyState(
                    title = "暂无活动数据",
                    hint = if (connected == null) "未连接真机；连接后从设备端同步日活动（戒指 30 分钟汇总 / 手链计步明细）。" else "设备端暂无日活动同步，可手动同步；不生成虚构步数。",
                    action = {
                        FsButtonGhost(if (connected == null) "去连接设备" else "同步日活动", {
                            // While disconnected this hands off to the connect flow; once
                            // connected it asks the device for daily activity again.
                            if (connected == null) onConnect() else mac?.let { locator.domain.readActivity(it) }
                        }, Modifier.fillMaxWidth())
                    },
                )
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonGhost("开始 APP 运动（手机 GPS）", { onNavigate(R.sportRoute("phone")) }, Modifier.fillMaxWidth())
            } else {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md), verticalAlignment = Alignment.CenterVertically) {
                    // The goal can be null when the device supplies none.
                    StepRing(todayActivity.steps, stepGoal, Modifier.size(132.dp))
                    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                        ActivityStat("卡路里", fmt1(todayActivity.caloriesKcal), "千卡", FsTheme.colors.goldDeep)
                        // Distance arrives in metres and is shown in kilometres, so 5234 m becomes
                        // "5.23".
                        ActivityStat("距离", fmt2(todayActivity.distanceM / 1000.0), "公里", FsTheme.colors.info)
                        // Shows a dash when no sleep summary for today matched the device.
                        ActivityStat("总睡眠", todaySleepMinutes?.toString() ?: "—", "分", FsTheme.colors.brand)
                    }
                }
                // 步数目标可点编辑；设备未提供目标时隐藏入口
                if (stepGoal != null) {
                    Row(
                        Modifier.fillMaxWidth().padding(top = FsTheme.space.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            "每日步数目标",
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                            modifier = Modifier.weight(1f),
                        )
                        Text(
                            "${stepGoal} 步 · 修改",
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable { showGoalDialog = true }
                                .padding(horizontal = 8.dp, vertical = 8.dp),
                        )
                    }
                } else if (mac != null) {
                    // Shown only when a device is connected but gave no step goal; with no device,
                    // neither the goal row nor this note appears.
                    Text(
                        "当前设备未提供步数目标（手链不支持该能力），仅展示设备同步的日步数。",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                        modifier = Modifier.padding(top = FsTheme.space.sm),
                    )
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                FsButtonPrimary("开始 APP 运动", { onNavigate(R.sportRoute("phone")) }, modifier = Modifier.fillMaxWidth())
                Text("设备端同步：${todayActivity.date} · 戒指 30 分钟汇总 / 手链计步明细；缺失日不补造。", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(top = FsTheme.space.sm))
            }
        }

        // The weekly bars and the analysis appear whenever any day exists, even when today is
        // missing.
        if (days.isNotEmpty()) {
            FsSectionCard("近 7 天步数", action = { Text("设备端", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs) }) {
                ActivityWeekBars(days)
            }
            ActivityAnalysisCard(days)
        }

        DeviceWorkoutCard(onConnect)

        // The chip is gold while a read is pending, neutral when there are no records, and jade
        // when records exist.
        FsSectionCard("运动记录", action = {
            FsStatusChip(
                if (readingRecords) "读取中…" else "${records.size} 条",
                if (readingRecords) FsTone.Gold else if (records.isEmpty()) FsTone.Neutral else FsTone.Jade,
            )
        }) {
            if (records.isEmpty()) {
                // A connect button is offered only while disconnected; otherwise the sync button
                // below covers the action.
                val emptyAction: (@Composable () -> Unit)? = if (connected == null) {
                    { FsButtonGhost("去连接设备", onConnect, Modifier.fillMaxWidth()) }
                } else null
                // The hint is picked in priority order: disconnected, then read pending, then last
                // error, then plain empty.
                FsEmptyState(
                    title = if (readingRecords) "正在读取设备端记录" else "暂无运动记录",
                    hint = if (connected == null) "未连接真机；连接手链后从设备端同步运动记录。"
                    else if (readingRecords) "已向设备发起读取，等待设备同步；完成后自动刷新。"
                    else if (recordsError != null) "读取未完成：${recordsError}（不补造数据），可重试。"
                    else "设备端无运动记录，或尚未同步；不生成虚构轨迹或配速。",
                    action = emptyAction,
                )
                // The manual sync button needs a MAC to address the request.
                if (mac != null) {
                    Spacer(Modifier.height(FsTheme.space.sm))
                    FsButtonGhost(if (readingRecords) "正在读取…" else "同步运动记录", {
                        // 读取中不重复发起
                        if (!readingRecords) {
                            readingRecords = true
                            recordsError = null
                            locator.domain.readSportRecords(mac)
                        }
                    }, Modifier.fillMaxWidth())
                }
            } else {
                // Cannot be null here because the list is non-empty. Durations use integer
                // division, so 125 seconds shows as 2 minutes.
                val latest = records.maxByOrNull { it.startEpochSec }
                if (latest != null) {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                        HealthStatBox("时长", "${latest.durationSec / 60} 分钟", Modifier.weight(1f))
                        HealthStatBox("卡路里", "${latest.calorie} 千卡", Modifier.weight(1f))
                        // An average heart rate of zero or below is shown as a dash instead of a
                        // number.
                        HealthStatBox("平均心率", if (latest.avgHr > 0) "${latest.avgHr} 次/分" else "—", Modifier.weight(1f))
                    }
                    FsReferenceLine(
                        "运动平均心率无统一目标，按年龄与个人基线；静息心率参考 60–100 次/分",
                        "AHA 心率科普",
                        Modifier.padding(top = FsTheme.space.xs),
                    )
                    Spacer(Modifier.height(FsTheme.space.sm))
                }
                // Newest records come first. Expansion is matched by start time, so two records
                // with the same start second open and close together.
                records.sortedByDescending { it.startEpochSec }.forEach { item ->
                    val expanded = expandedId == item.startEpochSec
                    // Tapping a row toggles it: it collapses if it is already open, and otherwise
                    // it becomes the only expanded record.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable { expandedId = if (expanded) null else item.startEpochSec }
                            .padding(vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(item.typeName, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium))
                            Text(
                                "${healthFmtTime(Instant.ofEpochSecond(item.startEpochSec))} · ${item.durationSec / 60} 分钟",
                                color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs,
                            )
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("${item.steps} 步", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs)
                            Text(
                                "${item.distanceM} 米 · ${item.calorie} 千卡" + (if (item.avgHr > 0) " · ${item.avgHr} bpm" else ""),
                                color = FsTheme.colors.inkA(0.45f),
                                style = FsTheme.type.captionXs,
                            )
                        }
                        Text(
                            if (expanded) "收起" else "详情",
                            Modifier.padding(start = 8.dp),
                            color = FsTheme.colors.brand,
                            style = FsTheme.type.captionXs,
                        )
                    }
                    if (expanded) {
                        SportRecordDetail(item)
                    }
                }
                Spacer(Modifier.height(FsTheme.space.sm))
                // Unlike the empty-state button, this sends the request without setting the
                // reading flag or clearing the error, so the chip keeps showing the count until
                // the reply replaces the list.
                FsButtonGhost("重新同步", { mac?.let { locator.domain.readSportRecords(it) } }, Modifier.fillMaxWidth())
            }
        }

        FsSectionCard("运动设备能力") {
            if (connected == null) {
                HealthWarnLine("未连接真机：无法读取运动相关设备能力。")
                FsButtonGhost("去连接设备", onConnect, Modifier.fillMaxWidth())
            } else {
                // Sport mode counts as supported when any one of the three capability flags is
                // present.
                HealthInfoRow(
                    "运动模式",
                    if (connected.healthHasCap("sportModel") || connected.healthHasCap("multSportModel") || connected.healthHasCap("isNewSport")) "支持" else "不支持",
                )
                // Each row below reflects a single capability flag of the connected device.
                HealthInfoRow("运动状态", if (connected.healthHasCap("sportStatus")) "支持" else "不支持")
                HealthInfoRow("DA 运动", if (connected.healthHasCap("daSport")) "支持" else "不支持")
                HealthInfoLine("活动/计步：戒指读取 30 分钟运动汇总与步数；手链读取今日步数与历史明细。")
            }
        }

        FsButtonGhost("查看步数档案", { onNavigate(R.metricRoute("steps")) }, Modifier.fillMaxWidth())
    }

    if (showGoalDialog) {
        // The only dialog button cancels; a goal is applied by tapping one of its rows.
        AlertDialog(
            onDismissRequest = { showGoalDialog = false },
            confirmButton = { TextButton(onClick = { showGoalDialog = false }) { Text("取消") } },
            title = { Text("每日步数目标", fontWeight = FontWeight.SemiBold) },
            text = {
                Column {
                    Text(
                        "目标写入设备个人信息，用于活动页步数环；手链不支持该设置。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    Spacer(Modifier.height(FsTheme.space.sm))
                    // Only these four fixed goals are offered, and "current" marks a row only when
                    // the stored goal equals it exactly.
                    listOf(6000, 8000, 10000, 12000).forEach { goal ->
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    // Writes to the device when a MAC is known, then updates the
                                    // local goal and closes the dialog. The dialog can only be
                                    // opened while a goal is shown, which requires a MAC at
                                    // seeding.
                                    mac?.let { locator.domain.setStepGoal(it, goal) }
                                    stepGoal = goal
                                    showGoalDialog = false
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text(
                                "$goal 步",
                                color = FsTheme.colors.ink,
                                style = FsTheme.type.bodySm,
                                modifier = Modifier.weight(1f),
                            )
                            if (stepGoal == goal) {
                                Text("当前", color = FsTheme.colors.brand, style = FsTheme.type.captionXs)
                            }
                        }
                    }
                }
            },
        )
    }
}

/**
 * Formats with one decimal in the China locale, which uses a dot separator; 12.34 becomes "12.3".
 */
fun fmt1(v: Double): String = String.format(Locale.CHINA, "%.1f", v)

/**
 * Same as fmt1 with two decimals; 5.234 becomes "5.23".
 */
fun fmt2(v: Double): String = String.format(Locale.CHINA, "%.2f", v)
