/*
 * Renders each MappedCondition as one block: the card header counts the list, and each block has a
 * header row, a wrapping row of point chips, and a one-line summary of linked items.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// 每条慢病路径一行：名称/编号/状态、模型点，以及连接对象摘要（最多列出 6 个）。
@Composable
fun A36MappedConditionsSection(conds: List<MappedCondition>) {
    // The trailing count uses the full list size, so an empty list still shows the card, with a
    // count of 0 and no rows.
    FsSectionCard("慢病路径 ↔ 模型点", trailing = { Text("${conds.size} 条路径", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f)) }) {
        conds.forEachIndexed { i, c ->
            if (i > 0) HorizontalDivider(color = FsTheme.colors.hairline, thickness = 1.dp)
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(c.name, style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                    Text(c.id, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    // The tone comes from an exact string match: only "已发布" gets Jade, and any
                    // other status, including an empty one, gets Gold.
                    FsStatusChip(c.status, if (c.status == "已发布") FsTone.Jade else FsTone.Gold)
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    c.evPoints.forEach { PointChip(it, false) }
                }
                // With 8 item ids, the first 6 are joined by "、" and " …" is appended. With
                // exactly 6, no ellipsis is added.
                val names = c.itemIds.take(6).joinToString("、") + if (c.itemIds.size > 6) " …" else ""
                // The count shown is the full itemIds size, not the truncated list of names.
                Text("经 ${c.itemIds.size} 个单品/服务/商品 连接 · ${c.packageCount} 个在册套餐 · 连接对象：$names",
                    style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
            }
        }
    }
}
