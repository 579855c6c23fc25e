/*
 * Composable caption helpers that turn reference ranges, terms, evidence grades, algorithm notes
 * and compliance text into small, low-contrast annotations. Every text is drawn in the theme's
 * captionXs style, with emphasis set by the ink alpha passed to FsTheme.colors.inkA.
 * FsEvidenceGradeLine and FsAlgorithmBlock are ColumnScope extensions, so they can only be called
 * inside a Column and add their content to the caller's layout. FsCollapsibleNotice is the only
 * one that keeps state: its own expanded flag.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme

/**
 * 讲解类组件:把“参考范围 / 术语 / 证据等级 / 算法” 这类需要解释的信息,
 * 收敛成克制的小标注,并对参考范围补上“依据”与不构成诊断的提示。
 */

/**
 * 参考范围行:显示「参考范围：[range]」,
 * 并在 [basis] 非空时给出依据。
 */
@Composable
fun FsReferenceLine(range: String, basis: String? = null, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and is then widened to full width, so the basis line
    // always stacks under the range line.
    Column(modifier.fillMaxWidth()) {
        Text(
            "参考范围：$range",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.55f),
        )
        // isNullOrBlank skips both null and whitespace-only input, so a basis of "  " shows only
        // the range line. When a basis is shown, the fixed non-diagnosis notice is added after it.
        if (!basis.isNullOrBlank()) {
            Text(
                "依据：$basis · 仅帮助理解数值，不构成诊断",
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.4f),
                modifier = Modifier.padding(top = 1.dp),
            )
        }
    }
}

/**
 * 术语说明行:把缩写/代号配一句大白话。
 */
@Composable
fun FsGlossaryRow(term: String, plain: String, modifier: Modifier = Modifier) {
    // The caller's modifier is extended with full width and 2dp vertical padding, so rows placed
    // one after another keep an even gap.
    Row(
        modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The fixed 76dp width lines up the explanations of stacked rows in one column. A longer
        // term wraps inside that width.
        Text(
            term,
            style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold),
            color = FsTheme.colors.inkA(0.75f),
            modifier = Modifier.width(76.dp),
        )
        // Takes the width left after the term and the 8dp gap.
        Text(plain, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.58f))
    }
}

/**
 * 证据等级行:等级标签 [label] 配一句释义 [detail]。
 */
@Composable
fun ColumnScope.FsEvidenceGradeLine(
    label: String,
    detail: String,
) {
    // This Row takes no modifier from the caller, so the tinted, rounded background always spans
    // the full width.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.controlBg.copy(alpha = 0.55f))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        FsStatusChip(label, FsTone.Neutral)
        // weight(1f) lets the detail fill the rest of the row and wrap, so the chip keeps its
        // natural size.
        Text(detail, style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f), modifier = Modifier.weight(1f))
    }
}

/**
 * 算法说明块:标题加若干条要点。
 * lines 为每条一句说明。
 */
@Composable
fun ColumnScope.FsAlgorithmBlock(title: String, lines: List<String>) {
    // The title is emitted straight into the caller's Column with no wrapper. The 4dp top padding
    // separates it from earlier content.
    Text(
        title,
        style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold),
        color = FsTheme.colors.brand,
        modifier = Modifier.padding(top = 4.dp),
    )
    // Each string becomes its own bullet Text. An empty list renders only the title.
    lines.forEach {
        Text("· $it", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.55f), modifier = Modifier.padding(top = 2.dp))
    }
}

/**
 * 可折叠说明:默认只给一句结论,展开后再看细则。
 */
@Composable
fun FsCollapsibleNotice(
    summary: String,
    details: List<String>,
    tone: FsTone? = FsTone.Neutral,
    defaultExpanded: Boolean = false,
    modifier: Modifier = Modifier,
) {
    // remember keeps the flag across recompositions. defaultExpanded only sets the first value, so
    // changing that argument later does not reset it.
    var expanded by remember { mutableStateOf(defaultExpanded) }
    // The pair from fsToneColors gives the summary text color and the background, which is used at
    // 0.55 alpha.
    val (fg, bg) = fsToneColors(tone)
    Column(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg.copy(alpha = 0.55f))
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start,
        ) {
            Text(
                summary,
                style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold, lineHeight = 18.sp),
                color = fg,
                modifier = Modifier.weight(1f),
            )
            // Because clickable comes before padding, the 10dp start gap is also part of the tap
            // target.
            Text(
                if (expanded) "收起" else "细则",
                style = FsTheme.type.captionXs.copy(fontWeight = androidx.compose.ui.text.font.FontWeight.SemiBold),
                color = FsTheme.colors.brand,
                modifier = Modifier
                    .clickable { expanded = !expanded }
                    .padding(start = 10.dp),
            )
        }
        // Details are composed only while expanded. With an empty list, the toggle still shows but
        // expanding adds nothing.
        if (expanded) {
            details.forEach {
                Text("· $it", style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.6f), modifier = Modifier.padding(top = 4.dp))
            }
        }
    }
}

/**
 * 合规说明:一段克制的小字,讲清数据归属与责任边界。
 */
@Composable
fun ComplianceExplain(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, then full width.
    Text(
        text,
        modifier = modifier.fillMaxWidth(),
        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
        color = FsTheme.colors.inkA(0.55f),
    )
}
