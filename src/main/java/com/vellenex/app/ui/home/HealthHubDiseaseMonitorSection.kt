/*
 * Builds the Home section for focused diseases from the DiseaseMonitorBundle list the caller
 * passes in, and keeps no state of its own. An empty list gives one prompt card whose button calls
 * onOpenConditions. Otherwise each bundle becomes a clickable card that reports its diseaseId
 * through onOpenCondition. Only the tier chip comes from TcmCatalog; the name, summary and metric
 * rows are read straight from the bundle.
 */
package com.vellenex.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsGroupLabel
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.tcm.DiseaseMonitorBundle
import com.vellenex.app.data.tcm.MonitorVerdict
import com.vellenex.app.data.tcm.TcmCatalog

/**
 * "我关注的病" overview on Home, one card per focused disease. Each card lists up to four
 * metrics for that disease (current value, target band coloured by verdict). Metrics without
 * samples show a placeholder instead of a value.
 */
@Composable
fun HealthHubDiseaseMonitorSection(
    bundles: List<DiseaseMonitorBundle>,
    onOpenCondition: (String) -> Unit,
    onOpenConditions: () -> Unit,
) {
    FsGroupLabel("我关注的病", "按病种看指标和目标")

    // The group label above is drawn in both branches, and the early return skips the per-bundle
    // loop below.
    if (bundles.isEmpty()) {
        FsSectionCard {
            Text(
                "在「逆转」里关注一个病种后，这里会显示需要看的指标和目标。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.65f),
            )
            FsButtonGhost("去看看有哪些病种", onClick = onOpenConditions, modifier = Modifier.fillMaxWidth())
        }
        return
    }

    bundles.forEach { bundle ->
        val disease = TcmCatalog.diseasesById[bundle.diseaseId]
        // tier is null when the id is not in TcmCatalog.diseasesById; the card still renders with
        // bundle.diseaseName but shows no chip.
        val tier = disease?.tier
        // The whole card is the click target, and the callback receives the disease id, not the
        // display name.
        FsSectionCard(onClick = { onOpenCondition(bundle.diseaseId) }) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the name all the width the chip leaves, which pushes the chip
                // to the right edge.
                Text(
                    text = bundle.diseaseName,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    color = FsTheme.colors.ink,
                    modifier = Modifier.weight(1f),
                )
                if (tier != null) {
                    FsChip("$tier 级", tone = FsTone.Neutral, compact = true)
                }
            }
            Text(
                text = bundle.summary,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.55f),
            )

            // At most four rows are shown, in list order, so a bundle with six metrics shows the
            // first four and an empty list shows none.
            bundle.metrics.take(4).forEach { read ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = read.label,
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                        modifier = Modifier.weight(1f),
                    )
                    // A sampleCount of 0 shows the placeholder whatever current holds; otherwise
                    // the unit follows after a space, so 6.8 with "mmol/L" reads "6.8 mmol/L", and
                    // a blank unit leaves "6.8".
                    Text(
                        text = if (read.sampleCount == 0) "暂无"
                        else "${read.current}" + (if (read.unit.isBlank()) "" else " ${read.unit}"),
                        style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                        color = if (read.sampleCount == 0) FsTheme.colors.inkA(0.4f) else FsTheme.colors.ink,
                    )
                    // A null targetBand shows the awaiting-doctor text, while any band string is
                    // shown as-is after the prefix.
                    Text(
                        text = read.targetBand?.let { "目标 $it" } ?: "目标待医生确认",
                        style = FsTheme.type.captionXs,
                        color = when (read.verdict) {
                            // Only Achieved and NeedsAttention get accent colours; every other
                            // verdict falls to faded ink.
                            MonitorVerdict.Achieved -> FsTheme.colors.brand
                            MonitorVerdict.NeedsAttention -> FsTheme.colors.goldDeep
                            else -> FsTheme.colors.inkA(0.45f)
                        },
                    )
                }
            }

            // hasAny picks the footnote: when true it says only ring-recorded values appear, and
            // when false it says the disease has no recent data.
            Text(
                text = if (bundle.hasAny)
                    "只显示戒指记录到的数据；没有记录的指标会提示补测，不推测数值。"
                else
                    "这个病种最近还没有数据；可以先测量或补充资料。",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.4f),
            )
        }
    }
}
