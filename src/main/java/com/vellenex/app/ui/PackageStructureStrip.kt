/*
 * Renders a section card that sums up a package's structure in three rows: pathway, stage and tier
 * cells joined by arrows, a wrapping row of method chips, and a row of count chips above a fixed
 * caption. Data flows one way, from the parameters into the private StructureCell and
 * StructureArrow helpers. Nothing is stored or shared between calls, so the card recomposes purely
 * from its arguments.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/** 方案结构条：路径 / 阶段 / 组合 → 五法标签 → 组件统计。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PackageStructureStrip(
    pathwayName: String,
    stageLabel: String,
    tierName: String,
    methods: List<String>,
    componentCount: Int,
    requiredCount: Int,
    pendingCount: Int,
) {
    FsSectionCard(title = "方案结构") {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each of the three cells takes weight(1f), so they split the width left after the two
            // arrows equally. A long value wraps to at most two lines inside its own cell.
            StructureCell("路径", pathwayName, Modifier.weight(1f))
            StructureArrow()
            StructureCell("阶段", stageLabel, Modifier.weight(1f))
            StructureArrow()
            // A blank tier name, including one made only of spaces, shows the placeholder "待定"
            // instead of an empty cell.
            StructureCell("组合", tierName.ifBlank { "待定" }, Modifier.weight(1f))
        }
        Spacer(Modifier.height(8.dp))
        Text(
            text = "五法协同（按阶段组合，不是固定五步）",
            color = FsTheme.colors.inkA(0.6f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // An empty method list still produces one neutral placeholder chip, so this row never
            // renders with no content.
            if (methods.isEmpty()) {
                FsChip("按阶段生成", FsTone.Neutral, compact = true)
            } else {
                // distinct() drops repeated keys, so ["a","b","a"] yields two chips in first-seen
                // order. Each chip's label and tone are both derived from the same key.
                methods.distinct().forEach { FsChip(wufaPlainOf(it), wufaToneOf(it), compact = true) }
            }
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            FsChip("组件 $componentCount 项", FsTone.Jade, compact = true)
            FsChip("必需 $requiredCount 项", FsTone.Neutral, compact = true)
            // The pending chip appears only for a positive count, and zero or negative values hide
            // it. The component and required chips are shown even when their counts are zero.
            if (pendingCount > 0) FsChip("待补资料 $pendingCount 项", FsTone.Gold, compact = true)
        }
        Text(
            text = "组件向下绑定 SKU 与收款主体；药品引用不计价，须凭处方经药师审方后另走医药轨。",
            modifier = Modifier.padding(top = 2.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
    }
}

@Composable
private fun StructureCell(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    androidx.compose.foundation.layout.Column(modifier = modifier) {
        Text(title, color = FsTheme.colors.inkA(0.42f), style = FsTheme.type.captionXs)
        Text(
            value,
            color = FsTheme.colors.inkA(0.82f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            maxLines = 2,
        )
    }
}

@Composable
private fun StructureArrow() {
    // The 14.dp top padding places the arrow lower than the top of the row, below the level of the
    // cell titles.
    Text(
        text = "→",
        modifier = Modifier.padding(top = 14.dp),
        color = FsTheme.colors.inkA(0.3f),
        style = FsTheme.type.captionXs,
    )
}
