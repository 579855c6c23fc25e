/*
 * Renders the day's execution timeline as a section card. The card subtitle shows how many entries
 * there are. The body shows either an empty-state message with a button that calls onOpenTasks, or
 * one row per TimelineEntry in list order. Each row pairs a circular marker with a column of chips
 * and text. The source chip's label and tone come from the private SOURCE_META map, and retro
 * entries change both the marker outline and the chip row. The composable keeps no remembered
 * state and redraws purely from the list it receives.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.model.TaskSource

/**
 * 「今日执行时间线」。
 *
 * 纵向时间线：每条——记录来源、执行方式、标题、时间、计划 vs 实际剂量、证据等级；
 * 有偏差原因的显示偏差原因。来源标签取自 [SOURCE_META]（设备观察 / 自报 / 人员记录）。
 *
 * 输入是投影好的 [TimelineEntry] 列表；空时给出"去今日任务"出口。
 */
@Composable
fun ExecutionTimelineSection(
    timeline: List<TimelineEntry>,
    onOpenTasks: () -> Unit,
) {
    // The subtitle reads timeline.size directly, so an empty list still shows a count of zero
    // above the empty-state message rather than hiding the count.
    FsSectionCard(
        title = "今日执行时间线",
        subtitle = {
            Text(
                "${timeline.size} 条记录",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        // Only an empty list takes this branch; a single entry, even with every optional field
        // null, renders a full row instead.
        if (timeline.isEmpty()) {
            // 今日无完成记录时，给出去今日任务的入口。
            Text(
                "今日暂无完成记录。记录不分早晚，随时可补。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            // The button performs no navigation itself; where it leads depends entirely on the
            // onOpenTasks callback supplied by the caller.
            FsButtonGhost(
                label = "去今日任务",
                onClick = onOpenTasks,
                modifier = Modifier.padding(top = 8.dp),
            )
        } else {
            // Entries are drawn in exactly the order supplied, with no sorting or keys here, so
            // chronological order comes from whoever builds the list.
            timeline.forEach { entry ->
                Row(
                    modifier = Modifier.padding(vertical = 8.dp),
                ) {
                    // 时间线左侧圆点：补记用金色描边，普通记录用 brand 色。
                    val tint = if (entry.retro) FsTheme.colors.gold else FsTheme.colors.brand
                    // Clipping to a circle before filling with the card colour and drawing a 2dp
                    // border in the tint produces a hollow ring, so retro entries are
                    // distinguished only by the ring colour.
                    Box(
                        modifier = Modifier
                            .size(16.dp)
                            .clip(CircleShape)
                            .background(FsTheme.colors.card)
                            .border(2.dp, tint, CircleShape),
                    )
                    Spacer(Modifier.width(8.dp))
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // 来源 + 执行方式 chip 行。
                        FlowRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                        ) {
                            // A source absent from SOURCE_META falls back to the same label and
                            // Jade tone as TaskSource.SelfReported, so an unmapped source is shown
                            // as self-reported rather than failing the lookup.
                            val (label, tone) = SOURCE_META[entry.source] ?: ("自报" to FsTone.Jade)
                            FsStatusChip(label = label, tone = tone)
                            // The method chip is always Jade whatever the method, so among these
                            // chips only the source chip varies in colour by value.
                            FsChip(label = entry.method.displayName, tone = FsTone.Jade, compact = true)
                            // Retro entries get this gold chip in addition to the gold marker
                            // ring, so the flag is signalled in two places.
                            if (entry.retro) {
                                FsChip(label = "补记", tone = FsTone.Gold, compact = true)
                            }
                        }
                        Spacer(Modifier.height(2.dp))
                        // 记录标题。
                        Text(
                            entry.title,
                            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                            color = FsTheme.colors.ink,
                        )
                        // 对应处方（可空）。
                        entry.rxRef?.let {
                            // Shown only when rxRef is non-null; otherwise the time line follows
                            // the title directly.
                            Text(
                                "处方：$it",
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                        // The time string is displayed as given, so any formatting of entry.at
                        // happens before it reaches this composable.
                        Text(
                            entry.at,
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.45f),
                        )
                        // 计划 vs 实际。
                        Text(
                            "计划：${entry.planDose}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                        // Plan and actual doses are printed on separate lines with no comparison
                        // here; a mismatch is only called out through the deviation text further
                        // down.
                        Text(
                            "实际：${entry.actualDose}",
                            style = FsTheme.type.captionXs,
                            color = FsTheme.colors.inkA(0.65f),
                        )
                        // 证据等级。
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Tone is picked by exact string equality: only the literal "证据充分"
                            // yields Jade, and any other value, including a differently worded
                            // label, yields Gold.
                            FsChip(
                                label = entry.evidenceQuality,
                                tone = if (entry.evidenceQuality == "证据充分") FsTone.Jade else FsTone.Gold,
                                compact = true,
                            )
                            // 偏差原因。
                            entry.deviation?.let {
                                // The deviation text sits in the same row as the evidence chip, to
                                // its right, in goldDeep so it stands out from the grey captions.
                                Text(
                                    "偏差原因：$it",
                                    style = FsTheme.type.captionXs,
                                    color = FsTheme.colors.goldDeep,
                                )
                            }
                        }
                        // 备注（可空）。
                        entry.note?.let {
                            // The note is printed with no prefix as the last line of the column.
                            Text(
                                it,
                                style = FsTheme.type.captionXs,
                                color = FsTheme.colors.inkA(0.45f),
                            )
                        }
                    }
                }
            }
        }
    }
}

/** 来源 → chip 标签 + 色调。 */
private val SOURCE_META = mapOf(
    TaskSource.DeviceObserved to ("设备观察" to FsTone.Info),
    TaskSource.SelfReported to ("自报" to FsTone.Jade),
    TaskSource.StaffRecorded to ("人员记录" to FsTone.Gold),
)
