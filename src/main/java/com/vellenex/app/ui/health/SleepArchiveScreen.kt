/*
 * Renders a seven-night sleep archive for the selected device from the live metric flow, plus a
 * foundation observation card and a next-step card. Sleep summaries are filtered to the selected
 * MAC and the last seven days, then reduced to one entry per calendar day (the latest that day),
 * which becomes a SleepArchiveRow. The averages and lists come from the non-null fields of those
 * rows. Tab selection is local remembered state, and every navigation leaves through the
 * onNavigate callback.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.R
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsNextStepCard
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.journey.isoDate
import com.vellenex.app.domain.sleepBreakdown
import com.vellenex.app.domain.theory.SleepFoundationRegistry
import com.vellenex.app.ui.nextstep.NextStepRules
import com.vellenex.app.ui.nextstep.NextStepTone
import com.vellenex.app.ui.nextstep.routeConstant

@Composable
fun SleepArchiveScreen(onBack: () -> Unit, onConnect: () -> Unit = {}, onNavigate: (String) -> Unit, showDetail: Boolean = false) {
    // Only whether this is null is used: non-null marks the shell as live and picks which
    // empty-state hint and action appear.
    val realConnected = rememberRealConnected()
    // Holds the tab key string rather than the enum. Plain remember keeps it only while the
    // composable stays in composition.
    val selected = remember { mutableStateOf(SleepTab.Stats.key) }
    val metricsByType by LocalLocator.current.liveMetrics.byMetric.collectAsState()
    val mac by LocalLocator.current.domain.selectedMac.collectAsState()
    // Read again on each recomposition, so the seven-day window moves with the time of the latest
    // recomposition.
    val now = System.currentTimeMillis()
    // Builds seven date strings from oldest to newest: offset 6 gives now minus 518,400,000 ms,
    // and offset 0 gives today.
    val days = (6 downTo 0).map { isoDate(now - it.toLong() * 86_400_000L) }
    // With a null mac, entries from every device pass. Otherwise the MAC match ignores case. The
    // cutoff is now minus 604,800,000 ms.
    val sleep = metricsByType["sleep_summary"].orEmpty()
        .filter { (mac == null || it.mac.equals(mac, ignoreCase = true)) && it.observedAtMillis >= now - 7L * 86_400_000L }

    // Sleep list across last 7 days from synced data only.
    val sleepMetrics = days.map { day ->
        val entity = sleep.filter { isoDate(it.observedAtMillis) == day }.maxByOrNull { it.observedAtMillis }
        // A day with no entity gets a null breakdown, so deep, quality and wake count all become
        // null for that row.
        val breakdown = entity?.sleepBreakdown()
        // One row is made for every day, even an empty one, so the list always has seven rows. The
        // total is truncated by toInt.
        SleepArchiveRow(day, entity?.value?.toInt(), breakdown?.deepMinutes, breakdown?.quality, breakdown?.wakeCount)
    }
    // Null totals are dropped, so averages cover only nights that were synced, and the list is
    // empty when none were.
    val sleepValues = sleepMetrics.mapNotNull { it.total }
    val deepValues = sleepMetrics.mapNotNull { it.deep }
    val qualityValues = sleepMetrics.mapNotNull { it.quality }
    // The live flag depends on the connection alone, not on whether any sleep data exists.
    val hasRealRecord = realConnected != null

    ModuleShell(
        title = "睡眠档案",
        status = "最近 7 晚统计与说明",
        eyebrow = "监测 · 睡眠",
        live = hasRealRecord,
        tabs = SleepTab.entries.map { it.key to it.label },
        selected = selected.value,
        onSelect = { selected.value = it },
        onBack = onBack,
        route = "app/data",
        onRoute = onNavigate,
        embedded = showDetail
    ) {
        // Only the Stats tab has body content. The other tabs render empty section cards.
        when (selected.value) {
            SleepTab.Stats.key -> {
                FsSectionCard("近 7 晚统计", {}) {
                    // The empty state depends only on totals, so a night with deep or quality
                    // values but no total still counts as empty.
                    if (sleepValues.isEmpty()) {
                        FsEmptyState(
                            title = "近 7 晚无睡眠数据",
                            hint = if (!hasRealRecord) {
                                "未连接真机；连接并同步后展示设备同步的睡眠汇总，不生成虚构数值。"
                            } else {
                                "设备端近 7 晚无睡眠汇总同步；不补造、不以 0 补齐。"
                            },
                            action = if (!hasRealRecord) {
                                {
                                    // The connect action is offered only when no real device is
                                    // connected.
                                    FsButtonGhost(
                                        text = "去连接设备",
                                        onClick = onConnect,
                                        modifier = Modifier.fillMaxWidth()
                                    )
                                }
                            } else null
                        )
                    } else {
                        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), modifier = Modifier.fillMaxWidth()) {
                            // average of Ints yields a Double, which is truncated. For example,
                            // 420 and 455 give 437.5, shown as 437.
                            HealthStatBox("平均睡眠", "${sleepValues.average().toInt()} 分", Modifier.weight(1f))
                            // The emptiness guard matters because the average of an empty list is
                            // NaN, and NaN.toInt() would display 0 instead of a dash.
                            HealthStatBox("平均深睡", deepValues.takeIf { it.isNotEmpty() }?.average()?.toInt()?.let { "$it 分" } ?: "—", Modifier.weight(1f))
                            // Vendor quality grade: show the latest night instead of averaging across nights.
                            HealthStatBox("睡眠质量", qualityValues.lastOrNull()?.let { "等级 $it" } ?: "—", Modifier.weight(1f))
                        }
                        // Evidence labels for the latest 3 synced nights.
                        val latest = days.mapNotNull { day -> sleep.filter { isoDate(it.observedAtMillis) == day }.maxByOrNull { it.observedAtMillis } }
                        // latest is ordered oldest to newest like days, so takeLast(3) picks the
                        // newest three and reversed() puts the newest first.
                        if (latest.isNotEmpty()) {
                            FsEvidenceStrip(
                                items = latest.takeLast(3).reversed().map {
                                    // drop(5) removes the first five characters, leaving month and
                                    // day of a year-month-day string. The evidence level depends
                                    // on the entity's quality code and vendor-derived flag.
                                    isoDate(it.observedAtMillis).drop(5) to evidenceLevelOf(it.qualityCode, it.vendorDerived)
                                },
                                modifier = Modifier.padding(top = 6.dp)
                            )
                        }
                        MetricReferenceBody(MetricReferenceCatalog.sleepMinutes())
                        Spacer(Modifier.height(FsTheme.space.sm))
                        // Walks all seven rows, including missing nights, which show dash
                        // placeholders instead of zeros.
                        sleepMetrics.forEach { item ->
                            Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = item.date.drop(5),
                                    modifier = Modifier.width(56.dp),
                                    color = FsTheme.colors.inkA(0.8f),
                                    style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium)
                                )
                                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                                    Text(text = if (item.total != null) "总 ${item.total} 分" else "总 —", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.caption)
                                    Text(text = buildString {
                                        append(if (item.deep != null) "深睡 ${item.deep} 分" else "深睡 —")
                                        append(" · ").append(if (item.quality != null) "质量 ${item.quality}" else "质量 —")
                                        // Unlike total, deep and quality, the wake-count segment
                                        // is left out entirely when null rather than shown as a
                                        // dash.
                                        if (item.wakeCount != null) append(" · 觉醒 ${item.wakeCount} 次")
                                    }, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                                }
                            }
                        }
                        HealthInfoLine("设备同步的睡眠汇总；缺失夜与未同步分期显示「—」，不补造、不以 0 补齐；睡眠质量为厂商等级值（设备未给出分值范围，不跨晚平均），觉醒次数仅在设备同步时显示。")
                    }
                }
            }
            // The Status tab currently renders only a titled card with no body.
            SleepTab.Status.key -> FsSectionCard("睡眠分期说明") {}
            else -> FsSectionCard("关于睡眠数据") {}
        }
        // Placed after the when, so this card appears below whichever tab is selected.
        FsSectionCard("基础观察", {}) {
            // The gate is looked up from the registry's current status, and its summary text is
            // shown as the start condition.
            val sleepGate = SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status)
            Text(
                text = "当前启动条件：${sleepGate.summary}",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp)
            )
            Text(
                text = "2 周复盘：${SleepFoundationRegistry.reviewCadence}",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp)
            )
            Text(
                text = "档案只说明观察变化，不判断疾病好转或处方有效。",
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FsChip("基线", FsTone.Jade, { onNavigate("app/baseline") }, selected = true)
                FsChip("协调", FsTone.Jade, { onNavigate(R.planRoute("coordination")) }, selected = true)
            }
            Text("只读本机样本 · 不替代诊断", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Spacer(Modifier.height(FsTheme.space.md))
        // Only the Green status counts. Any other status passes false to the next-step rules.
        val sleepGreen = SleepFoundationRegistry.status == SleepFoundationRegistry.FoundationStatus.Green
        // Receives the same gate summary shown in the observation card, so both cards describe the
        // same condition.
        val sleepNext = NextStepRules.sleepArchiveNextStep(
            sleepGreen,
            SleepFoundationRegistry.gateFor(SleepFoundationRegistry.status).summary
        )
        FsNextStepCard(
            title = sleepNext.title,
            desc = sleepNext.desc,
            primaryText = sleepNext.primaryText,
            onPrimary = { sleepNext.primaryTarget.routeConstant()?.let(onNavigate) },
            secondaryText = sleepNext.secondaryText,
            onSecondary = { sleepNext.secondaryTarget.routeConstant()?.let(onNavigate) },
            tone = if (sleepNext.tone == NextStepTone.Gold) FsTone.Gold else FsTone.Jade
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        FsButtonGhost(
            text = "睡眠指标档案",
            onClick = { onNavigate(R.metricRoute("sleep")) },
            modifier = Modifier.fillMaxWidth()
        )
    }
}
