/*
 * Renders a section card that sets a prescription's progress beside the health metrics observed
 * alongside it. The caller passes in all counts and metrics ready-made, and nothing is computed or
 * stored here. A row holds two equal panels, process on the left and results on the right. Beneath
 * them, two fixed notes state that co-occurrence is not causation and that no efficacy is claimed.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ReverseMetric

@Composable
fun ReverseTrackingPrescriptionSection(
    rxName: String,
    done: Int,
    total: Int,
    sufficient: Int,
    metrics: List<ReverseMetric>,
) {
    // The chip shows rxName as is, in the Jade tone and always selected.
    FsSectionCard(title = "处方执行与指标对照", trailing = { FsChip("$rxName", FsTone.Jade, selected = true) }) {
        Row(horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm), verticalAlignment = Alignment.Top) {
            // Each panel uses weight(1f), so the two share the row width equally. clip comes
            // before background so the fill keeps the rounded corners.
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.brandSoft.copy(alpha = 0.6f)).padding(12.dp),
            ) {
                Text("处方执行（过程）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.brand)
                // The counts are shown raw, for example done=3 and total=5 give "3/5 条完成". Nothing
                // checks that done ≤ total.
                Text("$done/$total 条完成", style = FsTheme.type.headingSm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                Text("证据充分 $sufficient 条 · 其余为自报/证据不足", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
            Column(
                Modifier.weight(1f).clip(RoundedCornerShape(12.dp)).background(FsTheme.colors.goldSoft.copy(alpha = 0.6f)).padding(12.dp),
            ) {
                Text("指标观察（结果）", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.goldDeep)
                val first = metrics.firstOrNull()
                // Only the first metric's coverage is shown. An empty list gives "0 项指标" with "—"
                // in place of the coverage.
                Text("${metrics.size} 项指标 · 资料完整度 ${first?.coverage ?: "—"}", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
                // Names are joined with "、" and cut to two lines with an ellipsis. An empty list
                // leaves this line blank.
                Text(metrics.joinToString("、") { it.name }, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f), maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        Text("只写观察关联：处方执行与指标变化可能同时发生，但不等于因果；药物、季节、工时、设备/方法变化等可能影响结果的其他因素须列出。", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.65f))
        Text("数据不足时不判定有效/无效；平台不宣称疗效或治愈或确诊。处方剂量以专业审核后的方案为准。", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
    }
}
