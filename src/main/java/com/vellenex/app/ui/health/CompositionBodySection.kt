/*
 * Renders a body-composition card followed by two reference cards, all built from values the
 * caller passes in. The card stacks a vendor-derived source chip, average/min/max cells, a sync
 * summary, a sparkline and a two-column grid of composition items, then the measurement and
 * calibration controls. Measurement state (isMeasuring, measuringMetric, progress, status,
 * statusMetric) only changes labels and visibility here. Clicks go out through the two callbacks.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.device.DerivedKindChip
import com.vellenex.app.data.content.MetricReferenceCatalog
import com.vellenex.app.data.mock.MetricKey
import com.vellenex.app.data.model.DerivedKind
import com.vellenex.app.domain.Metric

/** 身体成分 + BMI/体脂参考卡 */
@Composable
fun CompositionBodySection(
    sourceLabel: String?,
    bodyStatLabel: String,
    bodyStatUnit: String,
    avg: Double?, min: Double?, max: Double?,
    recordCount: Int, lastMeasuredAt: Long?,
    isMeasuring: Boolean,
    bodyBmiSeries: List<Double>,
    bodySeriesValues: List<Double>,
    bodyItems: List<CompItem>,
    useBmi: Boolean,
    measuringMetric: Metric?,
    progress: Int,
    status: String?,
    statusMetric: Metric?,
    onOpenDeviceSettings: () -> Unit,
    onMeasureClick: () -> Unit
) {
    FsSectionCard("身体成分", {}) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
            verticalAlignment = Alignment.CenterVertically
        ) {
            DerivedKindChip(DerivedKind.VendorDerived, true)
            // A null sourceLabel falls back to a dash, so the caption still renders.
            Text(
                "来源：${sourceLabel ?: "—"} 生物阻抗推算",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs
            )
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each statistic shows "—" when null, so a missing value is never displayed as
                // zero. All three cells use weight 1f, so they split the row width equally.
                BodyCell(CompItem("平均值 · ${bodyStatLabel}", avg?.let { compositionFmt(it) } ?: "—", bodyStatUnit), Modifier.weight(1f))
                BodyCell(CompItem("最小值", min?.let { compositionFmt(it) } ?: "—", bodyStatUnit), Modifier.weight(1f))
                BodyCell(CompItem("最大值", max?.let { compositionFmt(it) } ?: "—", bodyStatUnit), Modifier.weight(1f))
            }
            Text(
                "已同步 ${recordCount} 条记录 · 最近一次 ${compositionTimeLabel(lastMeasuredAt)} · 缺失不补造",
                color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs
            )
            // useBmi picks which series is plotted. Either list is converted to Float before being
            // drawn.
            CompositionSparkline(values = if (useBmi) bodyBmiSeries.map { it.toFloat() } else bodySeriesValues.map { it.toFloat() })
            // chunked(2) pairs the items into rows. For example, five items give rows of 2, 2 and
            // 1.
            bodyItems.chunked(2).forEach { rowItems ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    rowItems.forEach { f -> BodyCell(f, Modifier.weight(1f)) }
                    // A lone last item gets a weighted Spacer beside it, so it keeps half the row
                    // width instead of stretching across.
                    if (rowItems.size == 1) Spacer(Modifier.weight(1f))
                }
            }
        }

        // The primary button exists only while isMeasuring is true. Its label shows the progress
        // percentage only when the metric being measured is BODY_COMPOSITION; any other metric
        // gets the quick-measure label. Both cases call onMeasureClick.
        if (isMeasuring) {
            FsButtonPrimary(
                label = when {
                    measuringMetric == Metric.BODY_COMPOSITION -> "测量中… ${progress}%（保持佩戴）"
                    else -> "快速测量身体成分"
                },
                onClick = onMeasureClick,
                modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md)
            )
        }
        // The status line appears only when the status belongs to BODY_COMPOSITION and is
        // non-null. Text starting with "本次测量" uses the brand colour, and any other text uses the
        // warn colour.
        if (statusMetric == Metric.BODY_COMPOSITION && status != null) {
            Text(
                status, modifier = Modifier.padding(top = FsTheme.space.xs),
                color = if (status.startsWith("本次测量")) FsTheme.colors.brand else FsTheme.colors.warn,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold)
            )
        }
        FsButtonGhost(
            label = "去校准身体成分",
            onClick = onOpenDeviceSettings,
            modifier = Modifier.fillMaxWidth().padding(top = FsTheme.space.md)
        )
        Text(
            "未校准前个体差异较大，本页只显示数值与较上次变化，不判定正常/异常。",
            modifier = Modifier.padding(top = FsTheme.space.md), color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp)
        )
    }

    // The !! throws if the catalog returns null for MetricKey.Body. These reference cards are
    // emitted after FsSectionCard, as siblings in the caller's layout.
    val bmiRef = MetricReferenceCatalog.of(MetricKey.Body)!!
    MetricReferenceCard(reference = bmiRef, title = "参考 · BMI")

    // The body-fat reference is always derived from bodySeriesValues, even when useBmi makes the
    // sparkline plot the BMI series.
    val bfRef = MetricReferenceCatalog.bodyFat(bodySeriesValues)
    MetricReferenceCard(reference = bfRef, title = "参考 · 体脂率（个人基线）")
}
