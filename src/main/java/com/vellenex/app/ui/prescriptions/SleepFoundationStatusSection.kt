/*
 * Renders a read-only status card for the sleep foundation, built entirely from
 * SleepFoundationRegistry and FoundationLiveState, with no state of its own.
 * FsFoundationStatusCard reads the registry status once, derives the matching gate, trims the live
 * dimension list and optionally resolves a pathway-specific foundation. It then lays out fixed
 * sections in a set order: the header, a two-column grid of dimension tiles, the gate box, the
 * pathway note, the stop conditions, an optional button, the caller's footer and a closing
 * disclaimer. FoundationDimensionTile draws each grid cell, and GateActionRow draws the gate's
 * allowed and deferred lists as wrapping chips.
 */
package com.vellenex.app.ui.prescriptions

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsButtonPrimary
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors
import com.vellenex.app.domain.theory.SleepFoundationRegistry

/**
 * The compact flag only supplies defaults. When compact is true, three tiles are shown and the
 * gate rows, stop conditions and review line are hidden, but a caller can still pass any of those
 * parameters explicitly. The button appears only when both buttonLabel and onButton are non-null.
 */
@Composable
fun FsFoundationStatusCard(
    modifier: Modifier = Modifier,
    compact: Boolean = false,
    visibleDimensions: Int = if (compact) 3 else SleepFoundationRegistry.dimensions.size,
    showGate: Boolean = !compact,
    showStopConditions: Boolean = !compact,
    showReview: Boolean = !compact,
    pathwayKey: String? = null,
    buttonLabel: String? = null,
    onButton: (() -> Unit)? = null,
    footer: @Composable (() -> Unit)? = null,
) {
    val status = SleepFoundationRegistry.status
    // The gate is derived from the same status value that drives the header chip tone, so the chip
    // and the gate box always describe one status.
    val gate = SleepFoundationRegistry.gateFor(status)
    // take throws on a negative count, so the value is clamped first: -1 becomes 0 and no tiles
    // are drawn. A count above the list size returns the whole list. The tiles come from
    // FoundationLiveState, while the default count uses the size of the registry's dimension list.
    val dimensions = FoundationLiveState.dimensions.take(visibleDimensions.coerceAtLeast(0))
    // This is null when no pathwayKey is given, and the pathway section further down is then left
    // out.
    val pathwayFoundation = pathwayKey?.let { SleepFoundationRegistry.foundationByPathway(it) }
    Column(modifier = modifier.fillMaxWidth()) {
        FsSectionCard(
            title = SleepFoundationRegistry.name,
            trailing = {
                FsStatusChip(
                    text = SleepFoundationRegistry.statusLabel,
                    tone = foundationStatusTone(status),
                )
            },
        ) {
            Text(
                "慢病稳态重建的共同基础",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
            Text(
                text = SleepFoundationRegistry.summary,
                color = FsTheme.colors.inkA(0.65f),
                style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
            )
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // chunked(2) builds the grid rows. For example, three dimensions give [[a, b],
                // [c]], and five give three rows with a single tile in the last one.
                dimensions.chunked(2).forEach { rowDimensions ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        rowDimensions.forEach { dimension ->
                            FoundationDimensionTile(
                                dimension = dimension,
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // A lone tile in the last row is paired with an equal-weight spacer, so it
                        // keeps half the width instead of stretching across the full row.
                        if (rowDimensions.size == 1) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
            // The gate box itself is always drawn. showGate and showReview only control the detail
            // lines inside it.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(FsTheme.shape.chip))
                    .background(FsTheme.colors.goldSoft.copy(alpha = 0.7f))
                    .border(1.dp, FsTheme.colors.gold.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.chip))
                    .padding(FsTheme.space.md),
            ) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Icon(
                            imageVector = Icons.Default.Warning,
                            contentDescription = null,
                            modifier = Modifier.size(12.dp),
                            tint = FsTheme.colors.goldDeep,
                        )
                        Text(
                            text = "当前启动条件 · ${gate.label}",
                            color = FsTheme.colors.goldDeep,
                            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold),
                        )
                    }
                    Text(
                        text = gate.summary,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                    if (showGate) {
                        // The two rows use different empty texts. An empty allowed list shows a
                        // dash, while an empty deferred list shows its own message.
                        GateActionRow("允许", gate.allowed, FsTone.Jade, "—")
                        GateActionRow("暂缓", gate.deferred, FsTone.Risk, "无暂缓项")
                    }
                    if (showReview) {
                        Text("复盘节点：${gate.review}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
                    }
                }
            }
            // This block is shown only when a pathway key was supplied. Its chip tone comes from
            // the foundation's dependency level, not from the overall status.
            pathwayFoundation?.let { foundation ->
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.cardAlt)
                        .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Text("对当前路径 · ${foundation.name}", color = FsTheme.colors.inkA(0.8f), style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium))
                        FsStatusChip(foundation.level.label, tone = foundationDependencyTone(foundation.level))
                    }
                    Text(
                        text = foundation.gateNote,
                        color = FsTheme.colors.inkA(0.65f),
                        style = FsTheme.type.captionXs.copy(lineHeight = 18.sp),
                    )
                }
            }
            // This flag hides both the stop-condition list and the boundary line below it.
            if (showStopConditions) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(FsTheme.shape.chip))
                        .background(FsTheme.colors.riskSoft.copy(alpha = 0.7f))
                        .border(1.dp, FsTheme.colors.risk.copy(alpha = 0.2f), RoundedCornerShape(FsTheme.shape.chip))
                        .padding(horizontal = 12.dp, vertical = 8.dp),
                ) {
                    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("停止条件", color = FsTheme.colors.risk, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.SemiBold))
                        // Each stop condition is drawn as a bulleted line, in registry order. An
                        // empty list leaves only the heading.
                        SleepFoundationRegistry.stopConditions.forEach { condition ->
                            Text("· $condition", color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
                        }
                    }
                }
                Text("边界：${SleepFoundationRegistry.boundary}", color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs.copy(lineHeight = 18.sp))
            }
            // A label without a handler, or a handler without a label, draws no button.
            buttonLabel?.let { label ->
                if (onButton != null) {
                    FsButtonPrimary(
                        label = label,
                        onClick = onButton,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
            // The footer sits after the button and before the fixed disclaimer, so the disclaimer
            // always stays at the bottom of the card.
            footer?.invoke()
            Text(
                text = "只读本机样本 · 不替代诊断",
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
    }
}

/**
 * The caller must pass a weighted modifier from the enclosing Row so that the two tiles in a row
 * share the width equally.
 */
@Composable
private fun FoundationDimensionTile(
    dimension: FoundationLiveState.Dimension,
    modifier: Modifier = Modifier,
) {
    // A missing dimension gets a neutral dot and a dimmer value text (0.4 alpha instead of 0.8),
    // so gaps stand out from live readings.
    val dotTone = if (dimension.missing) FsTone.Neutral else FsTone.Jade
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.cardAlt.copy(alpha = 0.8f))
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip))
            .padding(horizontal = 8.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(fsToneColors(dotTone).first),
            )
            Text(dimension.label, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
            // The weighted spacer pushes sourceLabel to the right edge of the tile, whatever the
            // length of the label.
            Spacer(Modifier.weight(1f))
            Text(dimension.sourceLabel, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        }
        Text(
            text = dimension.value,
            color = FsTheme.colors.inkA(if (dimension.missing) 0.4f else 0.8f),
            style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
        )
        Text(
            text = dimension.detail,
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs.copy(lineHeight = 15.sp),
        )
    }
}

/**
 * Draws one labelled line of the gate box. It shows emptyText when there are no items and
 * otherwise shows one chip per item in the given tone.
 */
@Composable
private fun GateActionRow(
    label: String,
    items: List<String>,
    tone: FsTone,
    emptyText: String,
) {
    // Top alignment keeps the label level with the first line of chips when the chips wrap onto
    // more lines.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            text = label,
            modifier = Modifier.width(32.dp),
            color = FsTheme.colors.inkA(0.45f),
            style = FsTheme.type.captionXs,
        )
        if (items.isEmpty()) {
            Text(emptyText, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
        } else {
            // The weight gives the FlowRow the remaining width, so the chips wrap onto new lines
            // instead of overflowing past the card edge.
            FlowRow(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The chips follow list order, and duplicate entries are drawn as separate chips.
                items.forEach { item ->
                    FsChip(text = item, tone = tone, compact = true)
                }
            }
        }
    }
}
