/*
 * Renders a health section card listing tracked metrics, one rounded block per metric. The public
 * section composable hands each metric to a private block composable. That block maps the verdict
 * to a chip label and tone, and the trend to an arrow icon and color. It then lays out the name,
 * the baseline-to-current values with unit, the target band, and coverage with source. Nothing
 * here holds state, so the output depends only on the passed title and metrics.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.ReverseMetric
import com.vellenex.app.data.mock.ReverseTrend
import com.vellenex.app.data.mock.ReverseVerdict

/** 指标追踪：基线 / 当前 / 目标区间 / 资料完整度与来源。 */
@Composable
fun ReverseTrackingMetricsSection(title: String, metrics: List<ReverseMetric>) {
    FsSectionCard(title, { Text("对比上一周期") }, subtitle = { RtSectionExtra("目标来自批准路径") }) {
        // Blocks render in list order; an empty list produces no metric blocks inside the card.
        metrics.forEach { MetricBlock(it) }
    }
}

/**
 * The when has no else branch, so each verdict must be listed here; adding a verdict value breaks
 * compilation until it is mapped. OnTrack and Achieved share the Jade tone and differ only in
 * label.
 */
private fun verdictMeta(v: ReverseVerdict): Pair<String, FsTone> = when (v) {
    ReverseVerdict.OnTrack -> "趋向达标" to FsTone.Jade
    ReverseVerdict.Achieved -> "窗口达标" to FsTone.Jade
    ReverseVerdict.NeedsAttention -> "需关注" to FsTone.Gold
    ReverseVerdict.InsufficientData -> "数据不足" to FsTone.Neutral
    ReverseVerdict.Observing -> "观察中（未配置目标）" to FsTone.Info
}

// 改善→品牌色向下箭头，变差→风险色向上箭头，其他→无图标（灰色横线）。
@Composable
private fun trendIcon(m: ReverseMetric): Pair<ImageVector?, Color> = when (m.trend) {
    ReverseTrend.Improving -> Icons.Default.KeyboardArrowDown to FsTheme.colors.brand
    ReverseTrend.Worsening -> Icons.Default.KeyboardArrowUp to FsTheme.colors.risk
    else -> null to FsTheme.colors.inkA(.45f)
}

@Composable
private fun MetricBlock(m: ReverseMetric) {
    val (verdictText, verdictTone) = verdictMeta(m.verdict)
    // Arrow is null for any trend other than Improving or Worsening, and TrendGlyph then draws a
    // dash in the muted color.
    val (arrow, arrowColor) = trendIcon(m)
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(FsTheme.colors.cardAlt)
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // 标题 + 判定
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TrendGlyph(arrow, arrowColor)
            Text(m.name, Modifier.weight(1f), color = FsTheme.colors.ink, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
            FsStatusChip(verdictText, verdictTone)
        }
        // 基线 → 当前
        Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The row aligns children at their bottom edges, so the small labels and the larger
            // current value sit on a common bottom line.
            Column(verticalArrangement = Arrangement.Top) {
                Text("基线", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
                Text(m.baseline, color = FsTheme.colors.inkA(.65f), style = FsTheme.type.caption)
            }
            // The extra bottom padding on the arrow, and the 2dp on the unit, lift these small
            // captions toward the middle of the taller value texts.
            Text("→", color = FsTheme.colors.inkA(.25f), style = FsTheme.type.captionXs, modifier = Modifier.padding(bottom = 4.dp))
            Column(verticalArrangement = Arrangement.Top) {
                Text("当前", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
                // Current uses the larger heading style and brand color so it stands out from the
                // muted baseline.
                Text(m.current, color = FsTheme.colors.brand, style = FsTheme.type.headingSm)
            }
            Text(m.unit, color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs, modifier = Modifier.padding(bottom = 2.dp))
        }
        // 目标区间
        Text("目标区间：${m.targetBand}", color = FsTheme.colors.inkA(.65f), style = FsTheme.type.captionXs)
        // 资料完整度 / 来源
        Text("资料完整度：${m.coverage} · 来源：${m.source}", color = FsTheme.colors.inkA(.45f), style = FsTheme.type.captionXs)
    }
}

@Composable
private fun TrendGlyph(icon: ImageVector?, color: Color) {
    // A null content description marks the arrow as decorative for accessibility services.
    if (icon != null) Icon(icon, null, Modifier.size(16.dp), tint = color)
    else Text("—", color = color, style = FsTheme.type.captionXs)
}
