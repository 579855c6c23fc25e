/*
 * Builds the sleep detail screen from live metric samples for the chosen device and shows a dialog
 * for editing the sleep goal. Samples from `liveMetrics` are filtered by device MAC and by age,
 * then grouped into seven calendar days; the latest day that has data supplies the stage breakdown
 * and the minutes shown in the sections. The goal is held in Compose state, seeded from
 * SharedPreferences, and written back only when a preset in the dialog is picked.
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.device.DeviceSession
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsScaffold
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.metricByKey
import com.vellenex.app.domain.BindState
import com.vellenex.app.domain.Metric
import com.vellenex.app.domain.sleepBreakdown

/**
 * 睡眠详情（健康体系 / 监测 / 睡眠）。
 */
@Composable
fun SleepDetailScreen(
    onBack: () -> Unit,
    onOpenTrends: () -> Unit,
    onOpenArchive: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    val locator = LocalLocator.current

    // The value is discarded, but reading the state during composition still makes the screen
    // recompose when the device id changes, which re-runs the filtering below.
    DeviceSession.deviceId.collectAsState() // 订阅设备切换。
    val byMetric by locator.liveMetrics.byMetric.collectAsState()
    val selectedMac by locator.domain.selectedMac.collectAsState()
    val devices by locator.domain.devices.collectAsState()
    // The device is chosen by falling back in order: the device whose MAC equals `selectedMac`,
    // then the first bound device, then the first device, and null when the list is empty.
    val current = devices.firstOrNull { it.mac == selectedMac }
        ?: devices.firstOrNull { it.state == BindState.BOUND }
        ?: devices.firstOrNull()
    // A null device or a missing `SLEEP_SUMMARY` entry leaves `sleepSpec` null, and that counts as
    // not supported.
    val sleepSpec = current?.capabilities?.firstOrNull { it.metric == Metric.SLEEP_SUMMARY }
    // 睡眠能力：当前设备是否支持 sleep_summary。
    val sleepSupports = sleepSpec?.supported == true

    // 当前选中设备 + 最近 14 天的睡眠快照（按 observedAtMillis 升序）。
    val nowMillis = System.currentTimeMillis()
    // When `selectedMac` is null, samples from every device are kept. The window is 14 ×
    // 86,400,000 = 1,209,600,000 ms before now, so samples older than that are dropped.
    val sleepHist = (byMetric["sleep_summary"] ?: emptyList())
        .filter {
            (selectedMac == null || it.mac.equals(selectedMac, ignoreCase = true)) &&
                it.observedAtMillis >= nowMillis - 14L * 86_400_000L
        }
        .sortedBy { it.observedAtMillis }

    // 最近 7 天逐日睡眠（当天无记录则 totalMinutes / breakdown 为 null）。
    val week7 = (6 downTo 0).map { daysAgo ->
        val date = com.vellenex.app.data.journey.isoDate(
            nowMillis - daysAgo * 86_400_000L,
        )
        // The history is sorted ascending, so `lastOrNull` picks the newest sample for that date
        // when a day has several. `daysAgo` counts down from 6 to 0, so the list runs from oldest
        // to today.
        val entity = sleepHist.lastOrNull {
            com.vellenex.app.data.journey.isoDate(it.observedAtMillis) == date
        }
        // `toInt()` drops any fractional minutes; for example, 452.9 becomes 452.
        RealNight(
            date = date,
            totalMinutes = entity?.let { it.value.toInt() },
            breakdown = entity?.sleepBreakdown(),
        )
    }
    // 最新一晚 = 最近 7 天中最后一个有 totalMinutes 的夜晚。
    val latestReal = week7.lastOrNull { it.totalMinutes != null }
    val latestSleepMinutes = latestReal?.totalMinutes
    // With no night in the last 7 days this falls back to 0, and the goal section still receives
    // that 0.
    val latestSleepMinutesValue = latestSleepMinutes ?: 0
    val latestBreakdown = latestReal?.breakdown
    // Only stages with non-null minutes are added, in the order deep, light, REM, awake. A missing
    // breakdown produces an empty list rather than null.
    val stageBreakdown = latestBreakdown?.let { b ->
        buildList {
            b.deepMinutes?.let { add(SleepStage("深睡", it, fsChartColor(FsChartColors.jadeDeep))) }
            b.lightMinutes?.let { add(SleepStage("浅睡", it, fsChartColor(FsChartColors.jadeMid))) }
            b.remMinutes?.let { add(SleepStage("REM", it, fsChartColor(FsChartColors.jadeLight))) }
            b.awakeMinutes?.let { add(SleepStage("清醒", it, fsChartColor(FsChartColors.jadePale))) }
        }
    }.orEmpty()
    val latestIsReal = latestReal != null

    val ctx = LocalContext.current
    // `remember` has no key, so the preferences handle is fetched once per composition of this
    // screen.
    val prefs = remember {
        ctx.getSharedPreferences("sleep_goal", android.content.Context.MODE_PRIVATE)
    }
    // The stored goal is read only when the state is first created, with a default of 480 minutes
    // (8 h). After that, only the dialog changes it, and it updates this state and the preferences
    // together.
    var targetMinutes by remember { mutableStateOf(prefs.getInt("target_min", 480)) }
    var showGoalDialog by remember { mutableStateOf(false) }

    FsScaffold(
        hero = {
            FsHealthHero(
                eyebrow = "监测 · 睡眠",
                title = "睡眠详情",
                subtitle = "设备估算 · 仅趋势参考，不构成诊断",
                onBack = onBack,
            ) {
                // The chip follows the device capability, not the data: a supporting device with
                // no samples is still labelled Live.
                FsSourceChip(
                    source = if (sleepSupports) FsDataSource.Live else FsDataSource.Mock,
                    label = if (sleepSupports) "本机记录" else "暂无数据",
                )
            }
        },
        topBar = {},
        bottomBar = {},
        body = {
        // 最新一晚
        if (sleepSupports && latestReal != null) {
            // This section is rendered only when the device supports sleep and a night with
            // minutes exists in the last 7 days.
            SleepDetailLatestNightSection(
                latest = latestReal,
                sleepMinutes = latestSleepMinutesValue,
                record = current,
            )
        }

        // 睡眠目标（本 App 目标，存于 SharedPreferences）。
        if (sleepSupports) {
            // This section appears even without a recent night. In that case `goalSet` is false,
            // `night` is null and the slept minutes are 0.
            SleepDetailGoalSection(
                goalMinutes = targetMinutes,
                sleptMinutes = latestSleepMinutesValue,
                goalSet = latestIsReal,
                night = latestReal,
                sleepSamples = sleepHist,
                onEditGoal = { showGoalDialog = true },
            )
        }

        // 参考：睡眠时长 / 睡眠效率
        MetricReferenceCard(
            reference = MetricReferenceCatalog.of(MetricKey.Sleep)!!,
            title = "参考 · 睡眠时长",
        )
        MetricReferenceCard(
            reference = MetricReferenceCatalog.sleepEfficiency(),
            title = "参考 · 睡眠效率",
        )

        // 当前设备详情 + 切换设备。
        SleepDetailCurrentDeviceSection(
            realDevices = devices,
            record = current,
            onSelectDevice = { mac -> locator.domain.selectDevice(mac) },
        )

        // 睡眠阶段与最近 7 晚。
        SleepDetailStagesSection(
            supportsSleepStages = sleepSupports,
            night = latestReal,
            record = current,
            stages = stageBreakdown,
            nights = week7,
            sleepSamples = sleepHist,
            nowMillis = nowMillis,
        )

        val sleepAlg = metricByKey(MetricKey.Sleep)
        if (sleepAlg != null) {
            // The card is shown only when a spec exists for the sleep key. `mac` is null when no
            // device is known.
            DeviceAnalysisCard(
                spec = sleepAlg,
                code = "sleep_summary",
                mac = current?.mac,
            )
        }

        SleepDetailLongSleepSection()

        SleepDetailFoundationSection(onNavigate = onNavigate)

        // 设备能力标记
        if (sleepSupports && current != null && sleepSpec != null) {
            // All three conditions are needed, because this section takes a non-null device and a
            // non-null capability.
            SleepDetailDeviceCapabilitySection(
                realDevice = current,
                sleepCap = sleepSpec,
            )
        }

        SleepDetailFooterSection(
            onOpenTrends = onOpenTrends,
            onOpenArchive = onOpenArchive,
            onNavigate = onNavigate,
        )
        },
    )

    // The dialog is composed after the scaffold, as a sibling of it, and is driven only by
    // `showGoalDialog`.
    if (showGoalDialog) {
        // The presets run from 7 h to 9 h in 30-minute steps.
        val presets = listOf(420, 450, 480, 510, 540)
        AlertDialog(
            onDismissRequest = { showGoalDialog = false },
            confirmButton = {
                TextButton(onClick = { showGoalDialog = false }) { Text("取消") }
            },
            title = { Text("睡眠目标") },
            text = {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Text(
                        text = "目标为本 App 的睡眠时长目标（对齐官方 HRing「当前目标」），不写入设备。",
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs,
                    )
                    Spacer(Modifier.height(FsTheme.space.sm))
                    presets.forEach { m ->
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(10.dp))
                                .clickable {
                                    // The Compose state is updated first so the screen reflects
                                    // the new goal right away. `apply()` then persists it in the
                                    // background, and closing the dialog ends the edit.
                                    targetMinutes = m
                                    prefs.edit().putInt("target_min", m).apply()
                                    showGoalDialog = false
                                }
                                .padding(horizontal = 8.dp, vertical = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // For example, 510 is shown as "8 时 30 分".
                            Text("${m / 60} 时 ${m % 60} 分", modifier = Modifier.weight(1f),
                                color = FsTheme.colors.ink, style = FsTheme.type.bodySm)
                            // The row equal to the current target gets the "当前" marker. If the
                            // stored value matches no preset, no row is marked.
                            if (targetMinutes == m) Text("当前", color = FsTheme.colors.brand,
                                style = FsTheme.type.captionXs)
                        }
                    }
                }
            },
        )
    }
}
