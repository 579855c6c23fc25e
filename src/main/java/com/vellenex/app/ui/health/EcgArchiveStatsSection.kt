/*
 * Builds the ECG record statistics section from the given records list, holding no state of its
 * own. With no records it shows only an empty-state card whose button calls onOpenEcg. Otherwise
 * it shows, in order, a summary card of count and averages, a heart-rate reference card, an HRV
 * reference card built from these records' own HRV values, and a detail list with one row per
 * record.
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsEmptyState
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.domain.EcgReading

/**
 * 「记录统计」：无记录时展示空状态（理念：无记录不计算，避免编造）；有记录时展示真实聚合
 * （次数 / 平均心率 / 平均 HRV）与明细。参考范围走 [MetricReferenceCatalog] + [MetricReferenceCard]。
 * 原始采样点仅计数。
 */
@Composable
internal fun EcgArchiveStatsSection(
    records: List<EcgReading>,
    onOpenEcg: () -> Unit,
) {
    if (records.isEmpty()) {
        FsSectionCard(title = "采集统计") {
            FsEmptyState(
                title = "暂无统计数据",
                hint = "完成真机采集后按真实测量记录统计；无记录不计算，避免编造。",
            ) {
                FsButtonGhost(text = "去采集心电图", onClick = onOpenEcg)
            }
        }
        // Returning early keeps the summary, reference and detail cards from being built with
        // nothing to aggregate.
        return
    }

    // Records with a null average are dropped here, so each mean divides by the records that have
    // a value, not by records.size.
    val hrs = records.mapNotNull { it.aveHeart }
    val hrvs = records.mapNotNull { it.aveHrv }
    FsSectionCard(
        title = "近 ${records.size} 次采集",
        trailing = {
            Text(
                text = "真实记录",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
            verticalAlignment = Alignment.Top,
        ) {
            ValueCell("采集次数", "${records.size}", Modifier.weight(1f))
            // toInt truncates the mean rather than rounding: heart rates 72 and 75 average 73.5
            // and show as "73 bpm". An empty list shows a dash because average() of an empty list
            // is NaN.
            ValueCell("平均心率", if (hrs.isEmpty()) "—" else "${hrs.average().toInt()} bpm", Modifier.weight(1f))
            ValueCell("平均 HRV", if (hrvs.isEmpty()) "—" else "${hrvs.average().toInt()} ms", Modifier.weight(1f))
        }
    }
    MetricReferenceCard(
        reference = MetricReferenceCatalog.of(MetricKey.Hr)!!,
        title = "参考 · 心率",
    )
    // The HRV reference gets each record's aveHrv as a Double, with nulls skipped, so its baseline
    // uses the same values as the summary average above.
    MetricReferenceCard(
        reference = MetricReferenceCatalog.personal(MetricKey.Hrv, records.mapNotNull { it.aveHrv?.toDouble() }),
        title = "参考 · HRV（个人基线）",
    )
    FsSectionCard(title = "记录明细") {
        records.forEachIndexed { index, record ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weighted column takes the leftover width, which pushes the heart-rate and
                // HRV texts to the row's right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = fmtTime(record.observedAt),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = FsTheme.colors.ink,
                    )
                    // A null duration shows as a dash, while the sample count is always printed as
                    // whatever rawSampleCount returns.
                    Text(
                        text = "时长 ${record.durationSec?.let { "$it 秒" } ?: "—"} · 采样点 ${record.rawSampleCount()}",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                }
                Text(
                    text = record.aveHeart?.let { "$it bpm" } ?: "—",
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.inkA(0.8f),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = record.aveHrv?.let { "$it ms" } ?: "—",
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f),
                )
            }
            // A divider is drawn only between rows; for three records, dividers follow indices 0
            // and 1 but not 2.
            if (index != records.lastIndex) {
                Box(Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline))
            }
        }
    }
}
