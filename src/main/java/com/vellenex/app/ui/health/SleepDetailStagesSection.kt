/*
 * Renders the sleep detail section: a stage-share band with legend, a per-stage timeline, a bar
 * chart of per-night totals, and a closing notice bar. Control first branches on
 * supportsSleepStages and then on night. Without stage support only an explanatory card appears,
 * and a null night shows nothing at all. The band and legend read the stages list, the timeline
 * reads night.breakdown segments, and the bar chart reads nights, plus sleepSamples older than a
 * week before nowMillis as the comparison base. Private helpers map integer stage codes to
 * timeline rows and colors, format instants as clock times, and draw legend cells and the gold
 * bar.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsChartColors
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.design.fsChartColor
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.domain.DeviceRecord
import com.vellenex.app.domain.SampleEntity

/**
 * 睡眠详情：#6 睡眠分期占比、#7 睡眠分期曲线、#8 近 7 晚总时长，以及分期说明条。
 */
@Composable
internal fun SleepDetailStagesSection(
    supportsSleepStages: Boolean,
    night: RealNight?,
    record: DeviceRecord?,
    stages: List<SleepStage>,
    nights: List<RealNight>,
    sleepSamples: List<SampleEntity>,
    nowMillis: Long,
) {
    // #6 睡眠分期占比
    if (!supportsSleepStages) {
        // 不支持睡眠分期：仅显示说明
        FsSectionCard("睡眠分期", { Text("说明") }) {
            // A null record means no device is bound; otherwise the device exists but lacks sleep
            // capability, so its name is shown.
            Text(
                text = if (record == null) "尚未连接设备：无睡眠数据可展示。请先在设备页完成绑定。"
                else "当前设备（${record?.name}）未同步睡眠设备能力，无可用数据；\n请切换至支持睡眠设备能力的设备。",
                style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
                color = FsTheme.colors.inkA(0.45f),
                modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                textAlign = TextAlign.Center,
            )
        }
    } else {
        // 无夜数据（night == null）时不显示任何卡片
        if (night != null) {
            FsSectionCard("睡眠分期占比", { Text("说明") }) {
                // 无分期时仅显示说明，缺失分期不以 0 补齐
                if (stages.isEmpty()) {
                    Text(
                        text = "该设备同步的睡眠汇总未包含分期，仅显示总时长；缺失分期不以 0 补齐。",
                        style = FsTheme.type.captionXs.copy(lineHeight = 20.sp), color = FsTheme.colors.inkA(0.45f),
                    )
                } else {
                    // 横向彩带：按分钟占比分配宽度
                    Row(
                        modifier = Modifier.fillMaxWidth().height(16.dp).clip(CircleShape),
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.Start,
                    ) {
                        // Each Box takes its stage's minutes as its weight, so widths are
                        // proportional to minutes: 60, 120 and 30 minutes give 60/210, 120/210 and
                        // 30/210 of the bar. The clamp also lifts negative minutes, since Compose
                        // rejects weights that are not positive.
                        stages.forEach { s ->
                            // weight 至少 0.001，避免 0 分钟的分期使权重为 0
                            Box(
                                Modifier
                                    .weight(s.min.toFloat().coerceAtLeast(0.001f))
                                    .fillMaxHeight()
                                    .background(s.color)
                            )
                        }
                    }
                    // 图例：每行两项；百分比 = 四舍五入(min * 100 / 总分钟)
                    val totalMin = stages.sumOf { it.min }.coerceAtLeast(1)
                    // The integer formula rounds half up by adding totalMin/2 before dividing: 50
                    // of 400 minutes gives (5000+200)/400 = 13, and 100 of 420 gives 10210/420 =
                    // 24. The clamp of totalMin to 1 avoids dividing by zero when every stage has
                    // 0 minutes.
                    stages.chunked(2).forEach { pair ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.sm),
                            verticalAlignment = Alignment.Top,
                            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                        ) {
                            pair.forEach { s ->
                                LegendCell(s, pct = (s.min * 100 + totalMin / 2) / totalMin, modifier = Modifier.weight(1f))
                            }
                            // With an odd stage count the last row holds one cell, so a weighted
                            // Spacer keeps that cell at half width, aligned with the cells above.
                            if (pair.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }
                    // 设备未提供的分期单独注明
                    val absent = setOf("深睡", "浅睡", "REM", "清醒") - stages.map { it.name }.toSet()
                    // absent is the four fixed names minus the reported names, so a stage counts
                    // as provided only when its name matches one of these strings exactly; names
                    // outside the four never appear in this note.
                    if (absent.isNotEmpty()) {
                        Text(
                            text = "设备未提供：${absent.joinToString("、")}；对应分期不显示。",
                            style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                            modifier = Modifier.padding(top = FsTheme.space.xs),
                        )
                    }
                }
            } // FsSectionCard #6

            // #7 睡眠分期曲线
            FsSectionCard("睡眠分期曲线", { Text("说明") }) {
                // A missing breakdown and an empty segment list are treated the same.
                val segs = night.breakdown?.segments.orEmpty()
                if (segs.isEmpty()) {
                    // 无分段时仅显示说明，不生成示意曲线
                    Text(
                        text = "该设备未同步分期曲线；仅展示聚合时长，不生成示意曲线。",
                        style = FsTheme.type.captionXs.copy(lineHeight = 20.sp), color = FsTheme.colors.inkA(0.45f),
                    )
                } else {
                    // Colors are resolved here because sleepStageColor is composable and cannot be
                    // called inside the Canvas draw lambda.
                    val palette = listOf(0, 1, 2, 3).associateWith { sleepStageColor(it) }
                    // The span runs from the first segment's start to the last segment's start
                    // plus its minutes, so it covers the drawn range only when segments are in
                    // start order. Example: start 23:00 and a last segment at 06:40 lasting 20
                    // minutes give end 07:00 and totalSec 28800.
                    val start = segs.first().start
                    val end = segs.last().start.plusSeconds(segs.last().minutes * 60L)
                    // The floor of 1 second avoids dividing by zero when the only segment has zero
                    // minutes.
                    val totalSec = (end.epochSecond - start.epochSecond).coerceAtLeast(1)
                    // 4 行 Gantt：每个分期一行，段条按时间比例定位
                    Canvas(Modifier.fillMaxWidth().height(124.dp)) {
                        val rowH = 10.dp.toPx()
                        val rowGap = 8.dp.toPx()
                        val axisW = size.width
                        val span = totalSec.toFloat()
                        for (seg in segs) {
                            // x positions scale seconds since start to pixels: with span 28800 s
                            // and a 1000 px width, a segment starting 7200 s in and lasting 30
                            // minutes spans x0 = 250 to x1 = 312.5.
                            val x0 = ((seg.start.epochSecond - start.epochSecond).toFloat() / span) * axisW
                            val x1 = ((seg.start.epochSecond + seg.minutes * 60L - start.epochSecond).toFloat() / span) * axisW
                            // Lanes are 10 dp rows with 8 dp gaps, so the lowest row sits at 54 to
                            // 64 dp, inside the 124 dp canvas.
                            val y = laneTop(rowH, rowGap, seg.stage)
                            // Codes without a palette entry fall back to palette[2]. The 1.5 px
                            // minimum width keeps very short segments visible.
                            drawRoundRect(
                                color = palette[seg.stage] ?: palette.getValue(2),
                                topLeft = Offset(x0, y),
                                size = Size((x1 - x0).coerceAtLeast(1.5f), rowH),
                                cornerRadius = androidx.compose.ui.geometry.CornerRadius(3.dp.toPx()),
                            )
                        }
                    }
                    // 时间轴：首尾时刻
                    Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.xs), horizontalArrangement = Arrangement.Start) {
                        // Both labels use the device's default time zone.
                        Text(fmtClock(start), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        Spacer(Modifier.weight(1f))
                        Text(fmtClock(end), style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
                    }
                    // 图例：仅列出曲线中出现的分期
                    Row(Modifier.fillMaxWidth().padding(top = FsTheme.space.sm), horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm)) {
                        // The legend order matches the lanes from top to bottom, and a stage
                        // appears only if some segment carries its code.
                        listOf(0 to "清醒", 3 to "REM", 1 to "浅睡", 2 to "深睡")
                            .filter { (st, _) -> segs.any { it.stage == st } }
                            .forEach { (st, lab) ->
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Box(Modifier.size(8.dp).clip(CircleShape).background(sleepStageColor(st)))
                                    Text(lab, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                                }
                            }
                    }
                    Text(
                        text = "戒指普通曲线每字符 5 分钟（0 浅睡 / 1 深睡 / 2 苏醒）；精准曲线每字符 1 分钟（0 深睡 / 1 浅睡 / 2 REM / 3 失眠 / 4 苏醒，失眠按清醒绘制）。",
                        style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.padding(top = FsTheme.space.xs),
                    )
                }
            }

            // #8 近 7 晚总时长
            FsSectionCard("近 7 晚总时长", { Text("说明") }) {
                // Nights with a null total are left out of the average, and the average is
                // truncated to whole minutes.
                val nightsOnly = nights.mapNotNull { it.totalMinutes }
                val avgMin = if (nightsOnly.isNotEmpty()) nightsOnly.average().toInt() else null
                // 对比基准：早于 7 天前的睡眠样本均值
                val prevWeekSamples = sleepSamples.filter { it.observedAtMillis < nowMillis - 7 * 24 * 3600_000L }.map { it.value }
                // The base is every sample observed more than 604,800,000 ms before nowMillis,
                // with no lower bound. Its values are subtracted directly from the minute average.
                val prevWeekAvg = if (prevWeekSamples.isNotEmpty()) prevWeekSamples.average() else null
                if (avgMin != null) {
                    // Minutes split into hours and remainder: 455 shows as 7 时 35 分.
                    Text("平均 ${avgMin / 60} 时 ${avgMin % 60} 分", style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    // 无对比基准时不显示差值
                    if (prevWeekAvg != null) {
                        // Example: 420 against a base of 437.6 gives −17.6, shown as a drop of 17
                        // because abs then toInt truncates. A zero difference is labelled as a
                        // rise.
                        val deltaMin = avgMin - prevWeekAvg
                        val sign = if (deltaMin >= 0) "上升" else "下降"
                        Text(
                            "比上周平均${sign} ${kotlin.math.abs(deltaMin).toInt()} 分钟",
                            style = FsTheme.type.captionXs, color = FsTheme.colors.brand,
                            modifier = Modifier.padding(top = 2.dp, bottom = FsTheme.space.sm),
                        )
                    } else {
                        // Without a base, this spacer keeps the gap above the bars the same as
                        // when the difference line is shown.
                        Spacer(Modifier.height(FsTheme.space.sm))
                    }
                }
                // 柱高基准：最长一晚的分钟数，无数据时取 1
                val maxMin = nights.mapNotNull { it.totalMinutes }.maxOrNull() ?: 1
                // 每晚一柱：分钟数 + 柱子 + 日期标签
                Row(
                    Modifier.fillMaxWidth().height(96.dp),
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // One column per entry in nights, in list order. The last entry's bar is gold,
                    // and the others are jade at 0.8 alpha.
                    nights.forEachIndexed { idx, n ->
                        Column(
                            modifier = Modifier.weight(1f),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                text = n.totalMinutes?.toString() ?: "—",
                                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                            )
                            // 柱槽底对齐，柱高按时长占最长一晚的比例
                            Box(
                                modifier = Modifier.weight(1f).width(FsTheme.space.xs),
                                contentAlignment = Alignment.BottomCenter,
                            ) {
                                if (n.totalMinutes != null) {
                                    // Bar height is 56 dp times the share of the longest night
                                    // (maxMin): 420 minutes against a 480 maximum gives 49 dp.
                                    // maxMin falls back to 1 only when no total exists, and then
                                    // this branch is never reached.
                                    val h = 56f * (n.totalMinutes.toFloat() / maxMin)
                                    Box(
                                        Modifier
                                            .fillMaxWidth()
                                            .height(h.dp)
                                            .clip(RoundedCornerShape(topStart = 4.dp, topEnd = 4.dp))
                                            .background(
                                                if (idx == nights.lastIndex) fsChartColor(FsChartColors.gold)
                                                else fsChartColor(FsChartColors.jade).copy(alpha = 0.8f)
                                            )
                                    )
                                } else {
                                    // 缺失夜：2dp 灰条，不补数据
                                    Box(Modifier.fillMaxWidth().height(2.dp).background(FsTheme.colors.controlBg))
                                }
                            }
                            // drop(5) removes the first five characters of the date string; a
                            // string of five characters or fewer becomes empty.
                            Text(
                                text = n.date.drop(5),
                                style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                                modifier = Modifier.padding(top = FsTheme.space.xs),
                            )
                        }
                    }
                }
                Text(
                    text = "设备同步的睡眠汇总（分钟）；缺失夜不补造。",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f),
                    modifier = Modifier.padding(top = FsTheme.space.xs),
                )
                // 睡眠时长参考信息
                MetricReferenceBody(MetricReferenceCatalog.sleepMinutes())
            }

            // This notice bar is shown only when night is non-null, after the three cards.
            NoticeBarGold(
                text = "睡眠分期由设备厂商算法推算，设备端多日存储同步读取，无实时分期；换设备 / 换算法形成方法断点，不跨型号比较设备估算值，不构成诊断依据。",
            )
        }
    }
}

/** 阶段→Gantt 行顶坐标：清醒(0)→0 / REM(3)→1 / 浅睡(1)→2 / 深睡(2)及其余→3（按行序 4 档）。 */
private fun laneTop(rowH: Float, rowGap: Float, stage: Int): Float = when (stage) {
    0 -> 0f                       // 清醒
    3 -> 1 * (rowH + rowGap)      // REM
    1 -> 2 * (rowH + rowGap)      // 浅睡
    2 -> 3 * (rowH + rowGap)      // 深睡
    else -> 3 * (rowH + rowGap)
}

/** 阶段→图表色：0 清醒 / 1 浅睡 / 3 REM / 其余（深睡）。 */
@Composable
private fun sleepStageColor(stage: Int): androidx.compose.ui.graphics.Color = when (stage) {
    0 -> fsChartColor(FsChartColors.jadePale)   // 清醒
    1 -> fsChartColor(FsChartColors.jadeMid)    // 浅睡
    3 -> fsChartColor(FsChartColors.jadeLight)  // REM
    else -> fsChartColor(FsChartColors.jadeDeep) // 深睡
}

/**
 * Formats the instant as 24-hour HH:mm in the system default zone, building the formatter on each
 * call.
 */
private fun fmtClock(t: java.time.Instant): String =
    t.atZone(java.time.ZoneId.systemDefault()).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"))

/**
 * A row with a color dot, the stage name taking the free width, and a minutes label that adds the
 * percentage only when pct is non-null; this section always passes pct.
 */
@Composable
private fun LegendCell(s: SleepStage, pct: Int? = null, modifier: Modifier = Modifier) = Row(
    modifier = modifier
        .clip(RoundedCornerShape(12.dp))
        .background(FsTheme.colors.paper)
        .padding(horizontal = 12.dp, vertical = 8.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
) {
    Box(Modifier.size(10.dp).clip(CircleShape).background(s.color))
    Text(s.name, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
    // 右列：分钟数，pct 非空时附占比
    val text = if (pct != null) "${s.min}分 \u00b7 $pct%" else "${s.min}分"
    Text(text, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.inkA(0.8f))
}

/** 金色提示条：信息图标 + 说明文字。 */
@Composable
private fun NoticeBarGold(text: String) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(12.dp))
        .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
        .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.3f), RoundedCornerShape(12.dp))
        .padding(horizontal = 12.dp, vertical = 8.dp),
    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    verticalAlignment = Alignment.Top,
) {
    // The icon has no content description because the following text carries the message.
    androidx.compose.material3.Icon(
        imageVector = androidx.compose.material.icons.Icons.Default.Info,
        contentDescription = null,
        modifier = Modifier.size(12.dp).padding(top = 2.dp),
        tint = FsTheme.colors.goldDeep,
    )
    Text(
        text = text,
        style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        color = FsTheme.colors.goldDeep,
        modifier = Modifier.weight(1f),
    )
}
