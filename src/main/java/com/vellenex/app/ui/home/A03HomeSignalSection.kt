/*
 * Two Compose sections for the home screen, both drawn inside FsSectionCard. The adherence section
 * sums each day's done and total counts for the header and draws one bar column per day. The
 * verdict section only formats values the caller has already computed: the last sleep and
 * heart-rate samples, their averages and deltas, and an evidence level per metric. The rules panel
 * is open only while the caller-owned expanded flag is true; onToggleRules must flip that flag,
 * and onNavigate receives a route string.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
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
import com.vellenex.app.core.ui.FsEvidenceStrip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.evidenceLevelOf
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.SampleEntity

import kotlin.math.abs
import kotlin.math.max

@Composable
internal fun A03HomeWeekAdherenceSection(weekAdherence: List<DayAdherence>) {
    // Totals cover every entry in the list, so the header reflects the whole span rather than any
    // single day.
    val totalDone = weekAdherence.sumOf { it.done }
    val totalPlan = weekAdherence.sumOf { it.total }
    // The header percentage uses integer division and truncates: 5 of 7 gives 500/7 = 71%. When
    // the plan total is 0 or less, a text label is shown instead, which also avoids dividing by
    // zero.
    FsSectionCard(
        title = "近 7 日执行率",
        trailing = {
            val trailingText = if (totalPlan <= 0) {
                "暂无排期"
            } else {
                "$totalDone/$totalPlan 项 · ${totalDone * 100 / totalPlan}%"
            }
            Text(
                trailingText,
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
        body = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Each day gets a column of weight 1, so the columns split the row width equally
                // however many days are passed.
                weekAdherence.forEach { day ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // The box is 44dp tall with its content aligned to the bottom, so bars of
                        // different heights share one baseline and grow upward. A full bar at
                        // ratio 1 is 40dp.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(44.dp),
                            contentAlignment = Alignment.BottomCenter,
                        ) {
                            val ratio = day.ratio
                            // A null ratio draws a dash instead of a zero-height bar, so a day
                            // with nothing scheduled looks different from a scheduled day where
                            // nothing was done.
                            if (ratio == null) {
                                Text(
                                    "—",
                                    color = FsTheme.colors.inkA(0.25f),
                                    style = FsTheme.type.captionXs,
                                )
                            } else {
                                // Only a ratio of 1 or more gets the full brand colour. Any
                                // partial day uses the same colour at 40% alpha.
                                val barColor = if (ratio >= 1f) {
                                    FsTheme.colors.brand
                                } else {
                                    FsTheme.colors.brand.copy(alpha = 0.4f)
                                }
                                // The 0.08 floor keeps a visible stub for scheduled days with no
                                // completions: ratio 0 gives 40 × 0.08 = 3.2dp, while ratio 0.5
                                // gives 20dp.
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(0.58f)
                                        .height(40.dp * max(0.08f, ratio))
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(barColor),
                                )
                            }
                        }
                        // drop(5) removes the first five characters of the date string; for a
                        // yyyy-MM-dd value, this leaves MM-dd.
                        Text(
                            day.date.drop(5),
                            color = if (day.isToday) {
                                // Today's label is highlighted in the brand colour; every other
                                // day uses the muted ink colour.
                                FsTheme.colors.brand
                            } else {
                                FsTheme.colors.inkA(0.45f)
                            },
                            style = FsTheme.type.captionXs,
                        )
                        // This label keys off the same null ratio check as the bar, so the dash
                        // and the "未排" label always appear together.
                        Text(
                            if (day.ratio == null) "未排" else "${day.done}/${day.total}",
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                }
            }
            Text(
                "只统计必做任务；没排任务的日期显示「—」，不补 0。完成不等于有效，结果由复盘判断。",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
            )
        },
    )
}

/**
 * The pointsFor lookup is called with "hrv" only, to get that metric's latest sample for the
 * evidence strip.
 */
@Composable
internal fun A03HomeVerdictBasisSection(
    verdict: String,
    verdictTone: FsTone,
    confidence: String,
    snapshotVersion: String,
    sleepPoints: List<SampleEntity>,
    hrPoints: List<SampleEntity>,
    sleepDeltaMinutes: Int,
    recentHrAvg: Double,
    prevHrAvg: Double,
    pointsFor: (String) -> List<SampleEntity>,
    expanded: Boolean,
    onToggleRules: () -> Unit,
    onNavigate: (String) -> Unit,
) {
    // Both reason rows show the last sample as their value, or a dash when the list is empty. The
    // trend comparison appears only when a list has at least 6 points. The sign of
    // sleepDeltaMinutes picks "增加" or "减少", and abs supplies the amount, so −25 reads "减少 25 分钟".
    // Heart-rate averages are truncated by toInt, so 61.8 shows as 61 bpm.
    FsSectionCard(
        title = "这次判断用了什么",
        trailing = {
            FsStatusChip(verdict, verdictTone)
        },
        body = {
            VerdictReasonRow(
                label = "睡眠",
                value = sleepPoints.lastOrNull()?.let { fmtHours(it.value) } ?: "—",
                detail = if (sleepPoints.size >= 6) {
                    "近 3 晚 vs 前 3 晚 · ${if (sleepDeltaMinutes >= 0) "增加" else "减少"} ${abs(sleepDeltaMinutes)} 分钟；成人参考 7–9 小时"
                } else {
                    "夜间记录不足 6 个；没有的数据不按 0 算，也不当成正常"
                },
                reference = MetricReferenceCatalog.of(MetricKey.Sleep),
            )
            VerdictReasonRow(
                label = "静息心率",
                value = hrPoints.lastOrNull()?.value?.toInt()?.let { "$it bpm" } ?: "—",
                detail = if (hrPoints.size >= 6) {
                    "近 3 晚均值 ${recentHrAvg.toInt()} bpm · 前 3 晚 ${prevHrAvg.toInt()} bpm；参考 60–100 次/分"
                } else {
                    "夜间记录太少；一般参考 60–100 次/分，记录不够时不做判断"
                },
                reference = MetricReferenceCatalog.of(MetricKey.Hr),
            )
            FsEvidenceStrip(
                items = listOf(
                    "睡眠" to sleepPoints.lastOrNull()?.let {
                        // An empty sample list makes this entry's level null instead of a computed
                        // level, so the strip gets a label with no evidence.
                        evidenceLevelOf(it.qualityCode, it.vendorDerived)
                    },
                    "静息心率" to hrPoints.lastOrNull()?.let {
                        // The level comes from the latest sample's quality code and vendor-derived
                        // flag, the same way as for sleep.
                        evidenceLevelOf(it.qualityCode, it.vendorDerived)
                    },
                    "HRV" to pointsFor("hrv").lastOrNull()?.let {
                        // Only the HRV series' last sample matters here; its earlier points are
                        // not read.
                        evidenceLevelOf(it.qualityCode, it.vendorDerived)
                    },
                ),
                modifier = Modifier
                    .padding(top = 6.dp),
            )
            Text(
                "可信度 $confidence · 只陈述事实与依据，不构成诊断",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 10.dp)
                    .clickable(onClick = onToggleRules),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The whole row is clickable, not just the text, and tapping it calls
                // onToggleRules; the section does not change the expanded state itself.
                Text(
                    "判定规则 · 顺序、条件、可信度如何计算",
                    color = FsTheme.colors.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    modifier = Modifier.weight(1f),
                )
                // The arrow follows the expanded flag that the caller passes in, so it stays
                // correct only if the caller updates that flag after each toggle.
                Icon(
                    if (expanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.size(16.dp),
                )
            }
            if (expanded) {
                // The panel is composed only while expanded is true, so when collapsed it takes no
                // space and draws nothing.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(FsTheme.colors.cardAlt)
                        .padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The rule lines below are fixed text describing how the verdict is reached.
                    // Nothing in this file checks them against the verdict, confidence or tone
                    // that the caller passes in.
                    RuleLine(
                        "判定顺序",
                        "先看有没有就医提醒，再看资料够不够，最后看趋势。出现就医提醒先就医；资料不足时只会显示「资料还不够」，不会说「稳定」。",
                    )
                    // This condition requires at least two input categories and six or more nights
                    // of records. It matches the 6-sample threshold that the reason rows above use
                    // before showing a trend.
                    RuleLine(
                        "判定条件",
                        "情绪、饮食、环境、身体至少 2 类有资料，且近 7 晚有 6 晚以上夜间记录，才判断稳定或波动；缺哪一类只影响依赖它的判断。",
                    )
                    // The evidence tiers described here are sufficient, moderate and insufficient.
                    // They are text only and do not depend on the evidenceLevelOf results shown in
                    // the strip.
                    RuleLine(
                        "依据",
                        "4 类齐全且 ≥7 晚为充足，3 类且 ≥5 晚为一般，其余为不足；不合并成一个健康总分，也不和别人比。",
                    )
                    RuleLine(
                        "状态说明",
                        "比较稳定 / 有点波动 / 资料还不够 / 需要留意；没有的数据显示「暂无」，不用 0 或虚构值代替。",
                    )
                    // snapshotVersion is the only caller value shown inside the panel; every other
                    // line here is fixed.
                    Text(
                        "评估说明：${snapshotVersion}（待医生确认）。判断标准经医生确认后固定，不构成诊断。",
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
            }
            FsButtonGhost(
                "看本期情报",
                onClick = { onNavigate("app/intel") },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp),
            )
        },
    )
}
