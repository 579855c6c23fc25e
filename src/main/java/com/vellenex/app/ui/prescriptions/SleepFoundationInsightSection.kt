/*
 * Builds two Compose section cards for a prescription screen: one holding an evidence badge, and
 * one showing fixed process and outcome metric pairs in two side-by-side columns, each pair drawn
 * as a rounded tile by a private helper. It also maps colour-name strings to FsTone values. No
 * state is shared, and each composable draws only from constants and FsTheme.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.EvidenceLevel
import com.vellenex.app.core.ui.FsEvidenceBadge
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsTone

/**
 * Matching is exact and case-sensitive, so any other string, such as "Red" or "", falls back to
 * FsTone.Neutral instead of failing.
 */
internal fun conflictTone(tone: String): FsTone =
    when (tone) {
        "red" -> FsTone.Risk
        "blue" -> FsTone.Info
        "jade" -> FsTone.Jade
        "gold" -> FsTone.Gold
        else -> FsTone.Neutral
    }

@Composable
internal fun FsFoundationConflictList(
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth is appended to it, so the section fills
    // the parent width whatever the caller passes.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FsSectionCard(
            title = "基础与疾病路径冲突",
            {},
            content = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
                ) {
                    // With only one child, the spacedBy spacing in the Column above adds no gap.
                    FsEvidenceBadge(EvidenceLevel("lindeberg_1997"))
                }
            },
        )
    }
}

@Composable
internal fun FsFoundationMetricList(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        FsSectionCard(
            title = "基础过程 / 结果指标",
            {},
            content = {
                val progress =
                    listOf(
                        "数据完整度" to "82%",
                        "持续佩戴" to "≥15 h/天",
                        "睡眠阶段" to "持续采样",
                        "连续性" to "稳定",
                    )
                val outcome =
                    listOf(
                        "入睡耗时" to "入睡≤20min",
                        "深睡占比" to "≥15%",
                        "枕边环境" to "≤24°C",
                        "睡眠得分" to "≥85",
                    )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(FsTheme.space.md),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Both columns have weight 1f, so they split the row width left after the md
                    // gap equally; if the row were 300dp and md were 12dp, each column would get
                    // 144dp.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("基础过程", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f))
                        // Each Pair is destructured into a label and a value, giving one tile per
                        // pair in list order; both lists hold four entries, so the columns show
                        // the same number of tiles.
                        progress.forEach { (label, value) ->
                            MetricValueTile(label = label, value = value, modifier = Modifier.fillMaxWidth(), color = FsTheme.colors.cardAlt)
                        }
                    }
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text("结果指标", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.7f))
                        outcome.forEach { (label, value) ->
                            MetricValueTile(label = label, value = value, modifier = Modifier.fillMaxWidth(), color = FsTheme.colors.cardAlt)
                        }
                    }
                }
            },
        )
    }
}

/**
 * Shows a label above its value; color has no default, so every caller must supply it.
 */
@Composable
private fun MetricValueTile(
    label: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color,
) {
    // clip comes before background so the fill takes the rounded chip shape, and padding comes
    // last so it insets the text inside the coloured area.
    Column(
        modifier =
            modifier
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(color)
                .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The label uses 0.45 ink alpha and the value 0.8, so the value reads stronger; the value
        // also gets a 16sp line height.
        Text(text = label, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
        Text(text = value, style = FsTheme.type.captionXs.copy(lineHeight = 16.sp), color = FsTheme.colors.inkA(0.8f))
    }
}
