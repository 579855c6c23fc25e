/*
 * Builds one card holding a row of three equal-width columns, one per vital kind, with a footnote
 * below. Each column turns its list from the live map into a value series, then shows a sparkline
 * or placeholder text, then a count of points. No state is kept between recompositions.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSparkline
import com.vellenex.app.domain.SampleEntity

/**
 * Trend sparklines for heart rate, SpO2 and HRV: the last 7 positive samples per kind, optionally
 * limited to the selected device. Missing values are never interpolated or filled with 0.
 */
@Composable
fun DataHubTrendSection(live: Map<String, List<SampleEntity>>, selectedDevice: String?) {
    FsSectionCard(
        title = "关键趋势",
        icon = {},
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            // Keys must match the live map's keys; a missing key gives an empty list. A null
            // selectedDevice keeps all rows, otherwise mac is matched ignoring case. Sorting
            // ascending before takeLast keeps the newest seven in time order. For example, ten
            // positive samples lose their three oldest.
            listOf("hr" to "心率", "spo2" to "血氧", "hrv" to "HRV").forEach { (kind, label) ->
                val series = live[kind].orEmpty()
                    .let { list -> selectedDevice?.let { mac -> list.filter { it.mac.equals(mac, true) } } ?: list }
                    .filter { it.value > 0 }.sortedBy { it.observedAtMillis }.takeLast(7)
                    .map { it.value.toFloat() }
                // weight(1f) gives each of the three columns an equal share of the row width.
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(label, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    // A line needs at least two points. With one point the column shows "too few
                    // records", and with none it shows "no data".
                    if (series.size >= 2) {
                        FsSparkline(series, Modifier.fillMaxWidth().height(26.dp).padding(top = 4.dp), FsTheme.colors.brand)
                    } else {
                        Text(if (series.isEmpty()) "暂无数据" else "记录不足", modifier = Modifier.padding(top = 4.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                    // The count is taken after filtering and the cap of seven, so it is 0 to 7.
                    Text("${series.size} 次", modifier = Modifier.padding(top = 2.dp), color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                }
            }
        }
        Text(
            "只画已采集记录的方向；缺失日不插值、不补 0，也不作健康判定。",
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
    }
}
