/*
 * Renders two tabs of a metric archive screen: a statistics card with highest, lowest and average
 * values plus a reference scale, and a paged list of every sample, grouped by day and filterable
 * by source. Both tabs take LivePoint lists from the caller. When there is nothing to show, each
 * falls back to an empty state whose button calls onNavigate with "app/measure". In "all" mode the
 * list tab uses the page the caller already built. In "auto" and "app" modes it filters and slices
 * allPoints itself, 50 rows per page.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.LocalLocator
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSegmentedTabs
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.mock.MetricSpec
import com.vellenex.app.domain.SampleStats

import java.time.Instant
import java.time.ZoneId

/**
 * Takes the stats already computed by the caller. The points are used only to build the reference
 * scale, not to recompute the statistics.
 */
@Composable
fun ArchiveStatsTab(
    spec: MetricSpec,
    stats: SampleStats?,
    windowLabel: String,
    points: List<LivePoint>,
    onNavigate: (String) -> Unit,
) {
    val s = stats
    // A missing stats object and a zero count both end here with the early return, so no tiles are
    // drawn from absent data.
    if (s == null || s.count == 0) {
        FsSectionCard(title = "统计") {
            FsEmptyState(title = "暂无可统计数据", hint = "无设备记录时不计算最高/最低/平均，避免编造。", {
                FsButtonGhost("去测量", { onNavigate("app/measure") })
            })
        }
        return
    }
    FsSectionCard(
        title = "$windowLabel 统计",
        trailing = {
            Text(
                text = "${s.count} 条 · ${spec.unit}",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Each value is optional on its own and shows "—" when null, so a partial stats object
            // still renders all three tiles. The shared weight splits the row into equal thirds.
            StatCell("最高", s.maxValue?.let { fmtMetric(it.toFloat()) } ?: "—", Modifier.weight(1f))
            StatCell("最低", s.minValue?.let { fmtMetric(it.toFloat()) } ?: "—", Modifier.weight(1f))
            StatCell("平均", s.avgValue?.let { fmtMetric(it.toFloat()) } ?: "—", Modifier.weight(1f))
        }
        Text(
            text = "统计基于当前筛选窗口内设备同步并已保存的记录；缺失数据不补 0，不插值。",
            modifier = Modifier.padding(top = 4.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        // 参考标尺：目录中没有时按个人数据生成
        val body = when {
            // Body and Sleep always use their dedicated scales. Every other key tries the catalog
            // first and builds a personal scale from the point values only when the catalog
            // returns null.
            spec.key == MetricKey.Body -> MetricReferenceCatalog.bodyFat(points.map { it.value.toDouble() })
            spec.key == MetricKey.Sleep -> MetricReferenceCatalog.sleepMinutes()
            else -> MetricReferenceCatalog.of(spec.key)
                ?: MetricReferenceCatalog.personal(spec.key, points.map { it.value.toDouble() })
        }
        Spacer(Modifier.height(FsTheme.space.xs))
        MetricReferenceBody(body)
    }
}

/**
 * When originMode is "all", the caller's points and pageCount are used as they are. For other
 * modes the page is cut from allPoints here, and onPage asks the caller to change page.
 */
@Composable
fun AllDataTab(
    spec: MetricSpec,
    points: List<LivePoint>,
    allPoints: List<LivePoint>,
    pageCount: Int,
    page: Int,
    onPage: (Int) -> Unit,
    originMode: String,
    onOriginMode: (String) -> Unit,
    onNavigate: (String) -> Unit,
) {
    // The filter is cached on allPoints and originMode, so changing page does not re-filter.
    // "auto" keeps SCHEDULED and NIGHT_SUMMARY samples, "app" keeps REALTIME samples, and any
    // other mode keeps everything.
    val filtered = remember(allPoints, originMode) {
        when (originMode) {
            "auto" -> allPoints.filter { it.origin == "SCHEDULED" || it.origin == "NIGHT_SUMMARY" }
            "app" -> allPoints.filter { it.origin == "REALTIME" }
            else -> allPoints
        }
    }
    // This slice is newest first. For example, with 120 filtered samples and page 2, the start
    // index is 100 and 20 rows are shown. A start index at or past the end gives an empty list
    // instead of failing.
    val shown = if (originMode == "all") points
    else filtered.sortedByDescending { it.atMillis }.let { l -> val s = page * 50; if (s >= l.size) emptyList() else l.drop(s).take(50) }
    // In "all" mode the header total comes from pageCount. Otherwise it is the size of the
    // filtered list. The header turns this into pages by ceiling division, with a minimum of 1:
    // 120 gives (120+49)/50 = 3.
    val total = if (originMode == "all") pageCount else filtered.size
    FsSectionCard(
        title = "全部测量数据",
        trailing = {
            Text(
                text = "共 $total 条 · 第 ${page + 1}/${if (total <= 0) 1 else (total + 49) / 50} 页",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        // 按测量来源筛选
        FsSegmentedTabs(
            options = listOf("all" to "全部", "auto" to "自动监测", "app" to "App测量"),
            selected = originMode,
            onSelect = { onOriginMode(it) },
        )
        Spacer(Modifier.height(FsTheme.space.sm))
        // The early return skips both the list and the pager. This means an empty page shows no
        // navigation buttons.
        if (shown.isEmpty()) {
            FsEmptyState(title = "暂无测量数据", hint = "设备同步后展示全部测量记录。", {
                FsButtonGhost("去测量", { onNavigate("app/measure") })
            })
            return@FsSectionCard
        }
        // 按天分组（日期 · 条数）；每条标注实测/推算、测量来源与设备名。
        val ctx = LocalLocator.current
        val zone = ZoneId.systemDefault()
        val devices by ctx.domain.devices.collectAsState()
        // Each MAC maps to the device model if it is not blank, otherwise to the device name.
        // Devices where both are blank are left out. Because devices is collected as state, the
        // labels update when the device list changes.
        val macToName = buildMap {
            devices.forEach { d ->
                val name = d.model?.takeIf { m -> m.isNotBlank() } ?: d.name.takeIf { n -> n.isNotBlank() }
                if (name != null) put(d.mac, name)
            }
        }
        // Samples are grouped by their local date in the system time zone, and the days are sorted
        // newest first. groupBy keeps the order of shown within each day.
        val groups = shown.groupBy { Instant.ofEpochMilli(it.atMillis).atZone(zone).toLocalDate() }
            .entries.sortedByDescending { it.key }
        // The day header reads its label from the first sample of the group. Every sample in the
        // group falls on the same local date, so any of them would give the same label.
        groups.forEach { (_, dayPoints) ->
            Text(
                text = "${dayLabel(dayPoints.first().atMillis)} · ${dayPoints.size} 条",
                modifier = Modifier.padding(top = 8.dp, bottom = 2.dp),
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
            )
            dayPoints.forEach { p ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            text = fmtSampleTime(p.atMillis),
                            color = FsTheme.colors.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                        Text(
                            text = buildString {
                                append(if (p.vendorDerived) "按设备推算" else "设备实测")
                                append(" · ")
                                append(originLabel(p.origin))
                                // Only samples with a non-blank MAC get a device suffix. An
                                // unknown MAC falls back to a generic label followed by its last
                                // five characters.
                                if (p.mac.isNotBlank()) append(" · ").let { append(macToName[p.mac] ?: "设备 " + p.mac.takeLast(5)) }
                            },
                            color = FsTheme.colors.inkA(0.45f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    // Every quality code other than exactly "good" adds the low-confidence tag.
                    // The same check turns the value gold on the line below.
                    if (p.qualityCode != "good") {
                        Text(
                            text = "可信度低",
                            color = FsTheme.colors.goldDeep,
                            style = FsTheme.type.captionXs,
                        )
                        Spacer(Modifier.width(8.dp))
                    }
                    Text(
                        text = fmtMetric(p.value),
                        color = if (p.qualityCode != "good") FsTheme.colors.goldDeep else FsTheme.colors.ink,
                        style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.Medium),
                    )
                    Spacer(Modifier.width(4.dp))
                    Text(
                        text = spec.unit,
                        color = FsTheme.colors.inkA(0.45f),
                        style = FsTheme.type.captionXs,
                    )
                }
                // hairline 分隔线
                Box(Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline))
            }
        }
        // 分页
        val pageCountFiltered = if (total <= 0) 1 else (total + 49) / 50
        // The pager appears only when there is more than one page. Each button clamps its target
        // page, and it is disabled at its end of the range, so onPage always gets an index between
        // 0 and the last page.
        if (pageCountFiltered > 1) {
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                TextButton(onClick = { onPage(maxOf(page - 1, 0)) }, enabled = page > 0) { Text("上一页") }
                TextButton(onClick = { onPage(minOf(page + 1, pageCountFiltered - 1)) }, enabled = page < pageCountFiltered - 1) { Text("下一页") }
            }
        }
    }
}

/** 统计网格单元格。 */
@Composable
private fun StatCell(label: String, value: String, modifier: Modifier = Modifier) {
    // The clip comes before the background so that the fill takes the rounded corners. The padding
    // comes after it so that the spacing stays inside the coloured tile.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .padding(vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text = label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        Text(
            text = value,
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.85f),
            style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
        )
    }
}
