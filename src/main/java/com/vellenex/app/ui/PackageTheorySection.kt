/*
 * Renders a collapsible card that shows the theory assets the registry holds for one package tier:
 * pathway and model references, a sparse matrix tying each included item to a layer, one data
 * domain and its methods, an optional overall-status block, and condition variants.
 * PackageTheorySection looks up both the asset and the mock theory tier by the same tierId. Its
 * only local state is an expanded flag, and until the user expands the card it draws just a hint
 * line. MatrixHeaderRow draws the matrix header once and MatrixBodyRow draws each row. Both walk
 * MATRIX_DOMAINS with identical column widths, so header labels sit above their cells. The lookup
 * maps turn stored ids into display names and fall back to a dash or the raw id when an id has no
 * entry.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsDataSource
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsSourceChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.data.mock.MockIntel
import com.vellenex.app.data.mock.MockProductTheory
import com.vellenex.app.data.mock.PackageVariantNote
import com.vellenex.app.data.theory.PackageTheoryAssets
import com.vellenex.app.data.theory.PackageTheoryRegistry
import com.vellenex.app.data.theory.PackageTheoryRow

/** 内置套餐「判断依据与对应」展开卡。
 *
 *  数据为示例口径，全部带 `FsSourceChip(Mock, "示例目录")`。
 *
 *  形态：默认折叠；展开后呈现路径与模型版本、「包含项 × 三层 × 四域 × 五法」稀疏矩阵、
 *  整体状态概览（有目标时）与多病种变体。
 */
@Composable
fun PackageTheorySection(tierId: String) {
    // When the registry has no asset for this tier, the function returns before emitting anything,
    // so the whole card, including its title and source chip, is absent rather than shown empty.
    val asset: PackageTheoryAssets = PackageTheoryRegistry.forTier(tierId) ?: return
    // This lookup is independent of the registry asset. A missing theory tier only hides the
    // variant section further down and does not stop the rest of the card.
    val theoryTier = MockProductTheory.theoryOfPackage(tierId)
    val variantNotes: List<PackageVariantNote> =
        theoryTier?.conditionVariantNotes ?: emptyList()
    // The expanded flag is keyed on tierId, so showing a different tier in the same slot discards
    // the old flag and starts collapsed again instead of inheriting the previous tier's open
    // state.
    var expanded by remember(tierId) { mutableStateOf(false) }

    val type = FsTheme.type
    val space = FsTheme.space
    val shape = FsTheme.shape

    FsSectionCard(
        title = "判断依据与对应",
        trailing = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The source chip sits in the trailing slot, outside the expanded check, so the
                // example-data marker is visible in both collapsed and expanded states.
                FsSourceChip(source = FsDataSource.Mock, label = "示例目录")
                // The toggle label reads from the same expanded state it flips, so one tap both
                // changes the text and recomposes the body below.
                Text(
                    text = if (expanded) "收起" else "展开",
                    style = type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.brand,
                    modifier = Modifier.clickable { expanded = !expanded },
                )
            }
        },
    ) {
        // Collapsed state renders only this hint and exits the content lambda early; every block
        // after this point assumes the card is expanded.
        if (!expanded) {
            Text(
                text = "展开可查看路径与模型版本、包含项 × 三层 × 四域 × 五法对应、病种变体与批准引用。",
                style = type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            return@FsSectionCard
        }

        // ── 展开态：路径 + 模型版本 ──
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(shape.card))
                .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(shape.card))
                .padding(space.md),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(
                    Icons.Default.CheckCircle,
                    null,
                    Modifier.size(12.dp),
                    tint = FsTheme.colors.brand,
                )
                Spacer(Modifier.width(8.dp))
                // The explicit pathway label wins. Only when it is null is a name derived from
                // pathwayRef, so the same ref can display differently depending on whether the
                // asset carries a label.
                Text(
                    "路径 · ${asset.pathwayLabel ?: MockIntel.conditionName(asset.pathwayRef)}",
                    style = type.captionXs,
                    color = FsTheme.colors.inkA(0.65f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    "${asset.pathwayRef} ${asset.pathwayVersion}",
                    style = type.captionXs.copy(fontFamily = FontFamily.Monospace),
                    color = FsTheme.colors.inkA(0.45f),
                    maxLines = 1,
                )
            }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Top) {
                Icon(
                    Icons.Default.Info,
                    null,
                    Modifier.size(12.dp),
                    tint = FsTheme.colors.brand,
                )
                Spacer(Modifier.width(8.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // One compact chip per model reference. With an empty list the FlowRow is
                    // empty but the info icon beside it still renders.
                    asset.modelRefs.forEach { ref ->
                        FsChip(
                            label = ref,
                            tone = FsTone.Jade,
                            compact = true,
                        )
                    }
                }
            }
            Spacer(Modifier.height(8.dp))
            // All four values are interpolated as they are, with no null or empty handling, so
            // whatever the asset holds is printed verbatim.
            Text(
                "依据等级 ${asset.evidenceLevel} · 复核 ${asset.reviewedBy} · ${asset.reviewedAt} · ${asset.version}",
                style = type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
            Text(
                "以上为理论资产版本引用；模型、对应规则或任务模板变更须走批准路径后才会进入套餐。",
                style = type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
            )
        }

        // ── 包含项 × 三层 × 四域 × 五法 稀疏矩阵 ──
        Spacer(Modifier.height(16.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Star, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
            Spacer(Modifier.width(8.dp))
            Text(
                "包含项 × 三层判断 × 四类资料 × 五法",
                style = type.captionXs.copy(fontWeight = FontWeight.Medium),
                color = FsTheme.colors.inkA(0.8f),
            )
        }
        Spacer(Modifier.height(8.dp))
        // The clip and border share the card shape, so row dividers and cell content stay inside
        // the rounded outline.
        Column(
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(shape.card))
                .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(shape.card)),
        ) {
            // The header is drawn once. Then every matrix row, the first included, gets a 1dp
            // divider above it, which also separates the header from the first row. An empty
            // matrix leaves just the header in the bordered box.
            MatrixHeaderRow()
            asset.matrix.forEach { row ->
                // 行间分隔线
                Box(Modifier.fillMaxWidth().height(1.dp).background(FsTheme.colors.hairline))
                MatrixBodyRow(row)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            "稀疏矩阵：只呈现有已批准对应的格，无对应不输出假定结论。「·」= 包含项涉及这类资料但不涉五法任务（服务/医疗引用）。",
            style = type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )

        // ── 整体状态：目标 / 负担 / 假设 / 计算流程 / 稳态 / 红线 ──
        asset.theoryGoal?.let { goal ->
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Star, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text(
                    "整体状态 · 目标与负担",
                    style = type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.inkA(0.8f),
                )
            }
            Spacer(Modifier.height(8.dp))
            Column(
                Modifier.fillMaxWidth()
                    .clip(RoundedCornerShape(shape.card))
                    .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                    .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(shape.card))
                    .padding(space.md),
            ) {
                Text("目标 · $goal", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                // The burden cap is optional within the goal box; when null the box holds only the
                // goal line.
                asset.burdenCap?.let {
                    Text("负担上限 · $it", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                }
            }
            // Each hypothesis gets its own padded box with statement, support, counter-evidence
            // and confounders, followed by its note in the gold accent.
            if (asset.hypotheses.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("关联假设 · 待验证", style = type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
                asset.hypotheses.forEach { h ->
                    Spacer(Modifier.height(8.dp))
                    Column(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(shape.card))
                            .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                            .padding(space.sm),
                    ) {
                        Text("· ${h.statement}", style = type.captionXs, color = FsTheme.colors.inkA(0.8f))
                        Text("支持 · ${h.support}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text("反证 · ${h.counter}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text("可能影响结果的其他因素 · ${h.confounders}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text(h.note, style = type.captionXs, color = FsTheme.colors.goldDeep)
                    }
                }
            }

            // ── 计算流程 ──
            if (asset.algorithm.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text(
                    "计算流程（证据 → 待补数据 → 三层判断 → 四类资料 → 五法 → 模态）",
                    style = type.captionXs.copy(fontWeight = FontWeight.Medium),
                    color = FsTheme.colors.inkA(0.8f),
                )
                asset.algorithm.forEach { step ->
                    Spacer(Modifier.height(8.dp))
                    Column(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(shape.card))
                            .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                            .padding(space.sm),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            FsChip(label = step.step, tone = FsTone.Jade, compact = true)
                            Spacer(Modifier.width(8.dp))
                            Text(step.name, style = type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
                        }
                        Text("产出 · ${step.output}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text("启动条件 · ${step.gate}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                }
            }

            // ── 稳态重建进程 ──
            if (asset.steadyStages.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("稳态重建进程", style = type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
                asset.steadyStages.forEach { st ->
                    Spacer(Modifier.height(8.dp))
                    Column(
                        Modifier.fillMaxWidth()
                            .clip(RoundedCornerShape(shape.card))
                            .background(FsTheme.colors.paper.copy(alpha = 0.8f))
                            .padding(space.sm),
                    ) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            FsChip(label = st.stage, tone = FsTone.Jade, compact = true)
                            Spacer(Modifier.width(8.dp))
                            Text(st.timing, style = type.captionXs, color = FsTheme.colors.inkA(0.45f))
                        }
                        Text("进入 · ${st.entry}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text("产出 · ${st.output}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                        Text("启动条件 · ${st.gate}", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
                    }
                }
            }

            // ── 理论与算法红线 ──
            Spacer(Modifier.height(12.dp))
            // Unlike the preceding subsections, the redlines heading has no emptiness check, so it
            // appears whenever a goal exists, even if the redline list is empty.
            Text("理论与算法红线", style = type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.goldDeep)
            asset.redlines.forEach {
                Text("· $it", style = type.captionXs, color = FsTheme.colors.inkA(0.65f))
            }
        }

        // ── 多病种变体（同一模板）──
        if (variantNotes.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.CheckCircle, null, Modifier.size(12.dp), tint = FsTheme.colors.brand)
                Spacer(Modifier.width(8.dp))
                Text("多病种变体（同一模板）", style = type.captionXs.copy(fontWeight = FontWeight.Medium), color = FsTheme.colors.inkA(0.8f))
            }
            variantNotes.forEach { v ->
                Spacer(Modifier.height(8.dp))
                // Top alignment keeps the condition chip level with the first line when a long
                // note wraps, since the note's weight lets it fill and wrap within the remaining
                // width.
                Row(verticalAlignment = Alignment.Top) {
                    // conditionId → 中文病种名
                    FsChip(
                        label = MockIntel.conditionName(v.conditionId),
                        tone = FsTone.Neutral,
                        compact = true,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(v.note, style = type.captionXs, color = FsTheme.colors.inkA(0.65f), modifier = Modifier.weight(1f))
                }
            }
            Spacer(Modifier.height(8.dp))
            Text(
                "同一模板，病种差异只影响受影响包含项，不复制整套方案。",
                style = type.captionXs, color = FsTheme.colors.inkA(0.45f),
            )
        }
    }
}

/**
 * The order of this list sets the column order of the matrix. Header and body rows both iterate
 * it, so reordering or adding an entry changes both together and keeps cells under their headers.
 */
val MATRIX_DOMAINS = listOf("H", "D", "E", "B")

/**
 * Maps a row's layer id to its column label. An id missing from this map shows as a dash in the
 * row, the same as a null layer.
 */
val THEORY_LAYER_NAME = mapOf(
    "zongshen" to "整体状态",
    "zhoushen" to "关联假设",
    "cangshen" to "具体指标",
)

/** 五法 id → 中文名。 */
val WU_METHOD_NAME = mapOf(
    "an" to "安神", "jie" to "解郁", "kai" to "开窍", "ding" to "定志", "yang" to "养正",
)

// ── 矩阵表 ────────────────────────────────────────────────────────────

@Composable
fun MatrixHeaderRow() {
    // Column widths must stay equal to MatrixBodyRow's: the name column has weight 1.6, the layer
    // column is a fixed 56dp and each domain column has weight 1. After padding and the 56dp, the
    // rest is split 1.6:1:1:1:1, so the name column gets 1.6/5.6, about 29%, and each domain
    // column about 18%.
    Row(
        Modifier
            .fillMaxWidth()
            .background(FsTheme.colors.brand.copy(alpha = 0.04f))
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "包含项",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.weight(1.6f),
        )
        Text(
            "依据",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
            modifier = Modifier.width(56.dp),
        )
        // One header cell per entry in MATRIX_DOMAINS, labelled by domainShort applied to the
        // domain id.
        MATRIX_DOMAINS.forEach { d ->
            Text(
                domainShort(d),
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.inkA(0.45f),
                textAlign = TextAlign.Center,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Draws one matrix row. A row carries a single domain, so at most one of the four domain cells
 * holds content and the rest show a faint dash. This is what makes the matrix sparse.
 */
@Composable
fun MatrixBodyRow(row: PackageTheoryRow) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Item names are limited to one line with an ellipsis so every row keeps the same
        // single-line height as its neighbours.
        Text(
            row.componentName,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1.6f),
        )
        // A null layer and an unmapped layer id both end up as a dash here.
        Text(
            row.layer?.let { THEORY_LAYER_NAME[it] } ?: "—",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            textAlign = TextAlign.Center,
            modifier = Modifier.width(56.dp),
        )
        MATRIX_DOMAINS.forEach { d ->
            Box(
                Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // The cell is chosen in this order. A domain other than this column gives a faint
                // dash. A matching domain with no methods gives a dot. Otherwise it gives method
                // chips. For example, domain "D" with methods ["an", "xx"] shows dashes under H, E
                // and B, and chips 安神 and xx under D. A row whose domain matches none of the four
                // gets dashes in every cell.
                when {
                    row.domain != d -> Text(
                        "—",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.25f),
                    )
                    row.methods.isEmpty() -> Text(
                        "·",
                        style = FsTheme.type.captionXs,
                        color = FsTheme.colors.inkA(0.45f),
                    )
                    else -> FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        row.methods.forEach { m ->
                            val mname = WU_METHOD_NAME[m] ?: m
                            FsChip(
                                label = mname,
                                tone = wufaToneOf(mname),
                                compact = true,
                            )
                        }
                    }
                }
            }
        }
    }
}
