/*
 * Renders one recommendation as a rounded card. A header row shows the glyph tile, the item's name
 * and refPath, and a fit status chip. A wrapping row of chips follows, then a panel that shows or
 * hides the item's basis and its guard notes. The card's click calls onOpen, while the panel has
 * its own click handler that flips the local expanded flag. GuardLine draws each labelled guard
 * note in the tint its caller passes.
 */
package com.vellenex.app.ui.health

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/**
 * The glyph is drawn as plain text inside a 36 dp tile. Setting unstable only adds a gold chip and
 * changes nothing else. A tap on the expandable panel is taken by the panel's own clickable, so
 * only taps elsewhere on the card reach onOpen.
 */
@Composable
internal fun RecCard(
    item: RecItem,
    glyph: String,
    unstable: Boolean = false,
    onOpen: () -> Unit,
) {
    // Starts true, so the basis and guard notes are visible on first composition. remember keeps
    // the flag across recompositions, but it resets if this card leaves composition and comes
    // back.
    var expanded by remember { mutableStateOf(true) }   // 推荐依据默认可见
    val c = FsTheme.colors
    // Modifier order matters here. clip comes before background and clickable, so both the fill
    // and the press ripple follow the rounded shape. padding comes last, so the padded margin is
    // tappable as well.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(c.card)
            .border(1.dp, c.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onOpen)
            .padding(FsTheme.space.md),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(FsTheme.shape.card))
                    .background(c.brandSoft),
                contentAlignment = Alignment.Center,
            ) { Text(text = glyph, color = c.brand, style = FsTheme.type.bodySm) }
            Spacer(Modifier.width(FsTheme.space.sm))
            // weight(1f) gives the name and refPath all the width left over, which keeps the fit
            // chip pushed to the right end.
            Column(Modifier.weight(1f)) {
                Text(
                    item.name,
                    color = c.ink,
                    style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                )
                Text(
                    item.refPath,
                    color = c.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            Spacer(Modifier.width(FsTheme.space.sm))
            // Both the chip's label and its tone are derived from item.fit.
            FsStatusChip(fitLabel(item.fit), a47FitTone(item.fit))
        }

        // 可选 / 必需 / 价格 / 不稳定（chips）
        FlowRow(
            Modifier.padding(top = FsTheme.space.sm),
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
            verticalArrangement = Arrangement.spacedBy(FsTheme.space.xs),
        ) {
            // If optional is false and gapType is null, the chip reads "必需". If gapType is set,
            // the gap's name is put in front, giving "<gapName> · 必需". Only required items get the
            // Jade tone.
            val requirement = (if (item.optional) "可选" else "必需")
                .let { item.gapType?.let { g -> "${gapName(g)} · $it" } ?: it }
            FsChip(requirement, if (item.optional) FsTone.Neutral else FsTone.Jade, compact = true)
            FsChip(item.priceFrom, FsTone.Neutral, compact = true)
            // This chip appears only when the caller passes unstable = true.
            if (unstable) FsChip("基础健康未稳定，暂缓加量", FsTone.Gold, compact = true)
        }

        // 可展开：依据 / 模板引用 / 反证 / 停止条件 / 禁忌
        Column(
            Modifier
                .fillMaxWidth()
                .padding(top = FsTheme.space.sm)
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .background(c.cardAlt)
                .clickable { expanded = !expanded }
                .padding(horizontal = FsTheme.space.md, vertical = FsTheme.space.sm),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "推荐依据（可查看）",
                    modifier = Modifier.weight(1f),
                    color = c.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
                Text(
                    if (expanded) "收起" else "展开",
                    color = c.brand,
                    style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
                )
            }
            // When collapsed, only the header row with its "展开" hint is drawn.
            if (expanded) {
                Column(
                    Modifier.padding(top = FsTheme.space.xs),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    // Each basis entry gets a check icon. An empty list draws nothing, but the
                    // guard lines below still show.
                    item.basis.forEach { b ->
                        Row(verticalAlignment = Alignment.Top) {
                            Icon(
                                Icons.Default.CheckCircle,
                                contentDescription = null,
                                tint = c.brand,
                                modifier = Modifier.padding(top = 2.dp).size(12.dp),
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                b.text,
                                color = c.inkA(0.65f),
                                style = FsTheme.type.captionXs,
                            )
                        }
                    }
                    // Each optional field, here and below, is skipped entirely when it is null, so
                    // no empty label is drawn.
                    item.templateRef?.let {
                        Text(
                            "模板引用：$it",
                            color = c.inkA(0.65f),
                            style = FsTheme.type.captionXs,
                        )
                    }
                    item.counterEvidence?.let {
                        GuardLine("反证 / 不推荐情形", it, c.goldDeep)
                    }
                    item.stopCondition?.let { GuardLine("停止条件", it, c.risk) }
                    // All contraindications are joined with a full-width semicolon into one note.
                    // For example, ["A", "B"] becomes "A；B". An empty list produces no note.
                    if (item.contraindications.isNotEmpty()) {
                        GuardLine(
                            "禁忌与慎用",
                            item.contraindications.joinToString("；"),
                            c.risk,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows an info icon beside a two-line block: the label in the tint colour, with the detail under
 * it in muted ink. RecCard passes goldDeep for counter-evidence and risk for stop conditions and
 * contraindications.
 */
@Composable
private fun GuardLine(label: String, detail: String, tint: Color) {
    val c = FsTheme.colors
    Row(verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth().padding(top = 2.dp)) {
        // The row aligns its children to the top, so the 2 dp top padding shifts the 12 dp icon
        // down to sit level with the label's first line.
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            tint = tint,
            modifier = Modifier.padding(top = 2.dp).size(12.dp),
        )
        Spacer(Modifier.width(8.dp))
        Column {
            Text(
                label,
                color = tint,
                style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            )
            Text(detail, color = c.inkA(0.65f), style = FsTheme.type.captionXs)
        }
    }
}
