/*
 * Renders a card for picking model points, grouped by kind, with a line of path, single-item and
 * combo hit counts that the caller supplies. The composable holds no state of its own. A chip
 * shows as selected when pointKey(point) is in the selected set, and taps go back out through
 * onToggle, so the caller must update selected for chips to change. Groups appear in KIND_LABELS
 * order, and each group scans ALL_MODEL_POINTS for points of that kind.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonGhost
import com.vellenex.app.core.ui.FsSectionCard

/**
 * 模型点选择器：按维度分组的气泡行（FlowRow）。
 */
@Composable
fun A36ModelPointSelectorSection(
    selected: Set<String>,
    hitPaths: Int,
    singleItems: Int,
    comboItems: Int,
    onToggle: (ModelPoint) -> Unit,
    onClear: () -> Unit,
) {
    // The subtitle counts the selected keys: an empty set reads "未选", and three keys read "已选 3
    // 点".
    FsSectionCard(
        title = "模型点 · 多维选择",
        subtitle = {
            Text(
                if (selected.isEmpty()) "未选" else "已选 ${selected.size} 点",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        },
    ) {
        Text(
            "命中 $hitPaths 条路径 / $singleItems 个单品 / $comboItems 个套餐",
            color = FsTheme.colors.inkA(0.65f),
            style = FsTheme.type.captionXs,
        )
        // 按维度分组展示
        KIND_LABELS.forEach { (kind, label) ->
            val pts = ALL_MODEL_POINTS.filter { it.kind == kind }
            // Kinds with no matching points are skipped, so no label-only row appears.
            if (pts.isEmpty()) return@forEach
            Row(
                modifier = Modifier.padding(vertical = 4.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                DimensionChip(
                    label = label,
                    kind = kind,
                    modifier = Modifier.padding(top = 2.dp),
                )
                Spacer(Modifier.width(FsTheme.space.xs))
                // weight(1f) gives the chip flow the width left after the dimension label, so
                // chips wrap within that space.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    modifier = Modifier.weight(1f),
                ) {
                    pts.forEach { point ->
                        val key = pointKey(point)
                        PointChip(
                            point = point,
                            selected = key in selected,
                            onClick = { onToggle(point) },
                        )
                    }
                }
            }
        }
        // The clear button is shown only while at least one point is selected.
        if (selected.isNotEmpty()) {
            FsButtonGhost(
                text = "清空选择（显示全部）",
                onClick = onClear,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = FsTheme.space.sm),
            )
        }
    }
}
