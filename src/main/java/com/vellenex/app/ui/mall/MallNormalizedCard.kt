/*
 * Renders a card for one normalized mall group: a highlighted primary item, one muted row per
 * alternate, then the group's reason text. Nothing is drawn when the group has no primary. The
 * primary and alternate rows share one layout: chip, gap, a name that fills the spare width, then
 * the price.
 */
package com.vellenex.app.ui.mall

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsSectionCard
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.care.MallNormalization

/** 万方归一卡(主+备选) */
@Composable
fun MallNormalizedCard(group: MallNormalization.Group) {
    // The early return skips the whole composable, so a group without a primary shows neither its
    // alternates nor its reason.
    val primary = group.primary ?: return
    FsSectionCard(title = "万方归一 · 本场景只给 3 个选择") {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                FsStatusChip("主选", FsTone.Jade)
                Spacer(Modifier.width(FsTheme.space.xs))
                // weight(1f) gives the name all remaining width so the price stays at the right
                // edge; long names are cut to one ellipsized line.
                Text(primary.name, color = FsTheme.colors.ink, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold),
                    overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
                Text(fen2yuan(primary.priceFen), color = FsTheme.colors.brand, style = FsTheme.type.caption)
            }
            // Each alternate sits 4dp below the previous row; an empty list leaves only the
            // primary row and the reason.
            group.alternates.forEach { s ->
                Row(Modifier.padding(top = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    FsStatusChip("备选", FsTone.Neutral)
                    Spacer(Modifier.width(FsTheme.space.xs))
                    // At 65% ink alpha and the smaller caption size, alternates read as secondary
                    // to the primary.
                    Text(s.name, color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs,
                        overflow = TextOverflow.Ellipsis, maxLines = 1, modifier = Modifier.weight(1f))
                    Text(fen2yuan(s.priceFen), color = FsTheme.colors.inkA(0.65f), style = FsTheme.type.captionXs)
                }
            }
            // The reason uses the faintest ink, at 45% alpha, and always comes last, under every
            // item row.
            Text(group.reason, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs,
                modifier = Modifier.padding(top = 4.dp))
        }
    }
}
