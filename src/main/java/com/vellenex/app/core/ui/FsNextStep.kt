/*
 * Renders a recommendation card in Compose whose accent comes from one tone. The two colors
 * resolved from the tone tint the border, icon box, icon and header label. The action row then
 * chooses the primary button variant from the same tone and keeps that button at half width
 * whether or not a secondary action is supplied.
 */
package com.vellenex.app.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme

/**
 * 智能下一步卡 (AI copilot / next-step pattern).
 *
 * A bordered card with a header (sparkles icon in a tone-colored box + "智能下一步"
 * label), the recommendation [title] in bold and a short [desc] line, and a
 * two-button action row: [primaryText] (primary, or gold for [FsTone.Gold]) and
 * an optional [secondaryText] secondary button. The card background and the
 * tone-tinted border are drawn directly on the outer column.
 */
@Composable
fun FsNextStepCard(
    title: String,
    desc: String,
    primaryText: String,
    onPrimary: () -> Unit,
    secondaryText: String? = null,
    onSecondary: (() -> Unit)? = null,
    tone: FsTone = FsTone.Jade,
    vector: ImageVector = Icons.Filled.AutoAwesome,
) {
    // tc is the accent, used for the icon tint, the label and (at 22% alpha) the border; tb only
    // fills the icon box behind the icon.
    val (tc, tb) = fsToneColors(tone)
    // The same card shape is used for the clip and the border, so the background and outline stay
    // rounded together. Padding comes last, so the content sits inside the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, tc.copy(alpha = 0.22f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.lg),
        verticalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
    ) {
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(FsTheme.space.sm),
        ) {
            Box(
                Modifier.size(32.dp).clip(RoundedCornerShape(12.dp)).background(tb),
                contentAlignment = Alignment.Center,
            ) {
                // The null contentDescription leaves the icon decorative for accessibility
                // services, since the text beside it carries the meaning.
                Icon(vector, contentDescription = null, modifier = Modifier.size(16.dp), tint = tc)
            }
            // weight(1f) gives the text column all width left after the 32dp icon box and spacing,
            // so long titles wrap instead of pushing past the card.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text("智能下一步", style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium), color = tc)
                Text(title, style = FsTheme.type.bodySm.copy(fontWeight = FontWeight.SemiBold), color = FsTheme.colors.ink)
                Text(
                    desc,
                    style = FsTheme.type.captionXs.copy(lineHeight = 16.sp),
                    color = FsTheme.colors.inkA(0.55f),
                )
            }
        }
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only FsTone.Gold switches to the gold button; every other tone uses the primary
            // button.
            val isGold = tone == FsTone.Gold
            if (isGold) FsButtonGold(primaryText, onPrimary, Modifier.weight(1f))
            else FsButtonPrimary(primaryText, onPrimary, modifier = Modifier.weight(1f))
            // Both the text and the callback must be non-null; supplying only one of them falls
            // through to the spacer.
            if (secondaryText != null && onSecondary != null) {
                FsButtonGhost(secondaryText, onSecondary, modifier = Modifier.weight(1f))
            } else {
                // An equal-weight spacer keeps the primary button at half width, e.g. on a 300dp
                // row each slot is (300 − 8) / 2 = 146dp either way.
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
