/*
 * Shows a ring's menstrual-cycle settings and a month calendar of estimated periods and ovulation
 * windows. WomenHealthScreen asks the domain layer for the config when a device is connected and
 * catches the reply in the shared event stream. Its Profile tab then derives the next period and
 * ovulation window from that config. WomenCycleCalendarCard lays out the current month as
 * Monday-first rows. CycleDayCell colours each date from dates the card computes once and passes
 * down, and CycleLegend draws the colour key.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.ble.VendorEvent
import com.vellenex.app.ble.WomenCycleConfig
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsReferenceLine
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

import java.time.temporal.ChronoUnit

/**
 * Women health: reads/writes the device cycle config (status, mense length,
 * last period start, interval) and shows a cycle calendar with the estimated
 * next period and ovulation window.
 */
@Composable
fun WomenHealthScreen(
    onBack: () -> Unit,
    onConnect: () -> Unit = {},
    onNavigate: (String) -> Unit
) {
    val locator = LocalLocator.current
    // Null means no real ring is online; the warning lines, empty states and the calendar guard
    // below all branch on it.
    val connected = rememberRealConnected()
    val mac = connected?.mac
    // The events flow exposes the latest event only, so the effect below re-runs on each new value
    // and must filter by type and device.
    val events by locator.domain.events.collectAsState()
    // With no device this asks about an empty MAC, but the `connected == null` check is tested
    // first wherever supportsWomen is used.
    val supportsWomen = locator.domain.supportsWomenConfig(mac.orEmpty())
    var tab by remember { mutableStateOf(WomenTab.Profile.key) }
    // Only the event handler below assigns this, so nothing is shown until the device answers, and
    // a switch toggle only shows once a fresh config event arrives.
    var config by remember { mutableStateOf<WomenCycleConfig?>(null) }
    LaunchedEffect(events) {
        val ev = events ?: return@LaunchedEffect
        // Matching on mac drops configs from other devices; after a switch of device, the old
        // config stays until a matching event replaces it.
        if (ev is VendorEvent.WomenConfigReceived && ev.mac == mac) config = ev.config
    }
    LaunchedEffect(mac) {
        // Keyed on mac, so the read is requested once per connected device rather than on every
        // recomposition.
        if (mac != null && locator.domain.supportsWomenConfig(mac)) locator.domain.readWomenConfig(mac)
    }
    ModuleShell(
        title = "女性周期",
        status = "周期记录与预测（推算，不用于避孕）",
        eyebrow = "监测 · 周期",
        live = connected != null,
        tabs = WomenTab.entries.map { it.key to it.label },
        selected = tab,
        onSelect = { tab = it },
        onBack = onBack,
        route = "app/data",
        onRoute = onNavigate
    ) {
        // These warnings sit above the tab content, so every tab still renders while offline or
        // unsupported.
        if (connected == null) {
            HealthWarnLine("未连接真机：无法读取女性健康功能能力。")
            FsButtonGhost("去连接设备", onConnect, Modifier.fillMaxWidth())
        } else if (!supportsWomen) {
            HealthWarnLine("当前设备不支持女性健康功能，按「不支持」处理。")
        }
        when (tab) {
            WomenTab.Profile.key -> {
                Column(verticalArrangement = Arrangement.spacedBy(FsTheme.space.md)) {
                    val c = config
                    FsSectionCard("设备周期配置", trailing = {
                        FsStatusChip(c?.statusLabel ?: "未读取",
                            if ((c?.statusCode ?: 0) > 0) FsTone.Jade else FsTone.Neutral)
                    }) {
                        if (connected == null || !supportsWomen) {
                            FsEmptyState("不可读取", "需要在线戒指且声明 women 设备能力。",
                                action = { FsButtonGhost("去连接设备", onConnect) })
                        } else if (c == null) {
                            FsEmptyState("暂无周期配置", "从设备回读后展示；不生成虚构周期。",
                                action = { FsButtonGhost("去设备页重新连接", onConnect) })
                        } else {
                            // next ≈ last period start + interval (interval clamped to 21–45)
                            c.lastPeriodStart?.let { last ->
                                HealthInfoRow("上次经期开始", healthFmtTime(last))
                                // The interval is clamped to 21–45 before adding it, so a device
                                // value of 50 predicts 45 days on and 10 predicts 21.
                                val next = c.interval.coerceIn(21, 45).let {
                                    // Converting in the system zone turns the stored start into a
                                    // local date. For example, an interval of 28 puts the next
                                    // period 28 days after that date.
                                    last.atZone(java.time.ZoneId.systemDefault()).toLocalDate().plusDays(it.toLong())
                                }
                                HealthInfoRow("预计下次经期", "$next（推算）")
                                // The window runs from 16 to 12 days before the next period. With
                                // an interval of 28 that is days 12 to 16 after the last start,
                                // the same span the calendar highlights.
                                val ovu = next.minusDays(16)
                                HealthInfoRow("预计排卵窗口", "${ovu} ~ ${ovu.plusDays(4)}（推算）")
                            } ?: HealthInfoRow("上次经期开始", "—（设备未同步）")
                            HealthInfoRow("周期状态", c.statusLabel)
                            HealthInfoRow("经期长度", "${c.menseLength} 天")
                            // Shows the raw device interval, not the clamped value the prediction
                            // uses.
                            HealthInfoRow("周期长度", "${c.interval} 天")
                            // Enables or disables the device cycle record
                            Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
                                verticalAlignment = Alignment.CenterVertically) {
                                Text("开启经期记录", color = FsTheme.colors.ink,
                                    style = FsTheme.type.bodySm, modifier = Modifier.weight(1f))
                                // The switch is on when statusCode is positive. The toggle writes
                                // to the device only if a MAC exists and does not change local
                                // state itself.
                                Switch(c.statusCode > 0, { on ->
                                    mac?.let { locator.domain.setWomenEnabled(it, on) }
                                })
                            }
                            HealthInfoLine("状态与周期长度写入设备；预测仅用于内容推荐，不用于避孕。")
                            FsReferenceLine("成人月经周期常见 21–35 天，经期 2–7 天；短于 21 天、长于 35 天或经期超过 7 天建议妇科评估",
                                basis = "妇科常见临床说明（ACOG）· 预测不用于避孕", modifier = Modifier.padding(top = FsTheme.space.xs))
                        }
                    }
                    // 周期日历：经期/预计经期/排卵窗口，数据源为设备推算（非虚构预测）
                    if (connected != null && supportsWomen && c != null) {
                        // Length is clamped to 1–15 and interval to 21–45, so the calendar agrees
                        // with the rows above; with no last start the calendar is skipped.
                        c.lastPeriodStart?.let { last ->
                            WomenCycleCalendarCard(
                                last.atZone(java.time.ZoneId.systemDefault()).toLocalDate(),
                                c.menseLength.coerceIn(1, 15),
                                c.interval.coerceIn(21, 45)
                            )
                        }
                    }
                }
            }
            // Any key other than Profile or Predict falls through to the privacy card below.
            WomenTab.Predict.key -> FsSectionCard("预测说明") {
                Column {
                    HealthInfoLine("预测 = 上次经期开始 + 周期长度（ACOG 常见 21–35 天，均值约 28）。")
                    HealthInfoLine("状态（经期/排卵/安全）由设备按 mls followStateCode 判定，此处只展示。")
                    HealthInfoLine("预测仅用于内容推荐与提醒，不用于避孕。")
                }
            }
            else -> FsSectionCard("关于与隐私") {
                Column {
                    HealthInfoLine("设备连接仅在前台运行；不对设备发起开机/关机。")
                    HealthInfoLine("异频推送（mls 19 类）不进入导出（PRD §10.10）。")
                }
            }
        }
    }
}

/**
 * 简化月历：上次经期起始 + 周期长度，标出经期 / 预计经期 / 排卵窗口，今天高亮。
 * 数据来源为设备在线回读配置，属推算展示。
 */
@Composable
private fun WomenCycleCalendarCard(lastStart: java.time.LocalDate, menseLength: Int, interval: Int) {
    // Always shows the month containing today, whatever month the last period fell in.
    val today = java.time.LocalDate.now()
    val nextPeriod = lastStart.plusDays(interval.toLong())
    val ovuStart = nextPeriod.minusDays(16)
    // Together with ovuStart this gives five days inclusive, counted from 16 down to 12 days
    // before nextPeriod.
    val ovuEnd = nextPeriod.minusDays(12)
    val monthStart = today.withDayOfMonth(1)
    val first = monthStart.dayOfWeek.value // 1=Mon..7=Sun
    val days = mutableListOf<java.time.LocalDate?>()
    // Nulls shift the first day to its weekday column: a month starting Monday gets (1+6)%7 = 0
    // blanks, one starting Sunday gets 13%7 = 6.
    repeat((first + 6) % 7) { days.add(null) } // 周一起始填充空位
    for (d in 1..monthStart.lengthOfMonth()) days.add(monthStart.withDayOfMonth(d))

    FsSectionCard("周期日历", trailing = {
        Text("${monthStart.year} 年 ${monthStart.monthValue} 月 · 推算",
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }) {
        // The start day is day 1; the label appears only during the current menses, and a negative
        // or large count hides it.
        val cycleDay = ChronoUnit.DAYS.between(lastStart, today).toInt() + 1
        if (cycleDay in 1..menseLength) {
            Text("周期第 $cycleDay 天", color = FsTheme.colors.ink,
                style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold))
        }
        Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
            verticalAlignment = Alignment.Top) {
            listOf("一","二","三","四","五","六","日").forEach { w ->
                Text(w, modifier = Modifier.weight(1f), color = FsTheme.colors.inkA(0.45f),
                    textAlign = TextAlign.Center, style = FsTheme.type.captionXs)
            }
        }
        // Grouping into sevens keeps rows aligned with the Monday-first header above.
        days.chunked(7).forEach { week ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                week.forEach { date ->
                    if (date == null) androidx.compose.foundation.layout.Spacer(Modifier.weight(1f))
                    else CycleDayCell(date, lastStart, menseLength, nextPeriod, ovuStart, ovuEnd,
                        modifier = Modifier.weight(1f))
                }
                // Pads a short final week with weighted spacers so its cells keep the same width
                // as full rows.
                repeat(7 - week.size) { androidx.compose.foundation.layout.Spacer(Modifier.weight(1f)) }
            }
        }
        Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
            verticalAlignment = Alignment.Top) {
            CycleLegend(FsTheme.colors.risk, "经期 / 预计经期")
            CycleLegend(FsTheme.colors.brand, "排卵窗口")
        }
        Text("经期与排卵窗口按设备上次经期与周期长度推算，不用于避孕；异常出血 / 剧痛请就诊妇科。",
            modifier = Modifier.padding(top = FsTheme.space.xs),
            color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
    }
}

@Composable
private fun CycleDayCell(
    date: java.time.LocalDate,
    lastStart: java.time.LocalDate, menseLength: Int,
    nextPeriod: java.time.LocalDate, ovuStart: java.time.LocalDate, ovuEnd: java.time.LocalDate,
    modifier: Modifier = Modifier
) {
    // The period span is half-open: with menseLength 5 it covers the start day plus the next four
    // days.
    val inPeriod = !date.isBefore(lastStart) && date.isBefore(lastStart.plusDays(menseLength.toLong()))
    // The predicted period reuses the same length, starting on nextPeriod.
    val inPredict = !date.isBefore(nextPeriod) && date.isBefore(nextPeriod.plusDays(menseLength.toLong()))
    val inOvu = !date.isBefore(ovuStart) && !date.isAfter(ovuEnd)
    val today = date == java.time.LocalDate.now()
    // Only the recorded period gets a fill; predicted and ovulation days are marked by border
    // alone.
    val bg = when {
        inPeriod -> FsTheme.colors.risk.copy(alpha = 0.16f)
        else -> Color.Transparent
    }
    // Order sets priority: today's border wins, then predicted period, then ovulation window.
    val border = when {
        today -> FsTheme.colors.ink
        inPredict -> FsTheme.colors.risk.copy(alpha = 0.5f)
        inOvu -> FsTheme.colors.brand.copy(alpha = 0.5f)
        else -> Color.Transparent
    }
    val shape = RoundedCornerShape(8.dp)
    Box(modifier.padding(2.dp).height(36.dp).clip(shape).background(bg)
        .then(if (border == Color.Transparent) Modifier else Modifier.border(1.dp, border, shape)),
        contentAlignment = Alignment.Center) {
        // Text colour follows the same precedence but puts the recorded period ahead of predicted
        // and ovulation days.
        val ink = when {
            today -> FsTheme.colors.ink
            inPeriod -> FsTheme.colors.risk
            inPredict -> FsTheme.colors.risk.copy(alpha = 0.8f)
            inOvu -> FsTheme.colors.brandDark
            else -> FsTheme.colors.inkA(0.65f)
        }
        Text("${date.dayOfMonth}", color = ink,
            fontWeight = if (today) FontWeight.Bold else FontWeight.Normal,
            style = FsTheme.type.captionXs)
    }
}

@Composable
private fun CycleLegend(color: Color, label: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        // The dot uses 0.7 alpha of the given colour, a single swatch for both the filled and
        // outlined day styles it labels.
        Box(Modifier.size(8.dp).clip(androidx.compose.foundation.shape.CircleShape)
            .background(color.copy(alpha = 0.7f)))
        Text(label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
    }
}
