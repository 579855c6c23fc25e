/*
 * Shared Compose pieces for disclosure screens: a titled section card, a soft caption block, and a
 * row that shows one DisclosureCapability with a status chip. CapabilityRow sends the capability's
 * status string through capabilityMeta to pick the chip label and tone. Any status other than
 * "open" or "testing" falls back to the neutral tone.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.vellenex.app.data.mock.DisclosureCapability

/** Maps a capability status to its display label and chip tone. */
fun capabilityMeta(status: String): Pair<String, FsTone> = when (status) {
    "open" -> "已开通" to FsTone.Jade
    "testing" -> "测试环境验证中" to FsTone.Gold
    else -> "未开放" to FsTone.Neutral
}

/**
 * Draws a header row of icon, title and optional caption, then runs the caller's content below it
 * in the same card. The content uses the card's column scope.
 */
@Composable
fun DisclosureSection(
    icon: ImageVector,
    title: String,
    subtitle: String? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    FsSectionCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null content description means screen readers skip the icon, so the title carries
            // the meaning.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.brand
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The weight lets the title take only the width the subtitle leaves over, so the
            // subtitle stays at the right edge and a long title wraps instead.
            Text(
                text = title,
                style = FsTheme.type.headingSm,
                color = FsTheme.colors.ink,
                modifier = Modifier.weight(1f)
            )
            // A null subtitle leaves out the caption; an empty string still adds an empty Text.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = FsTheme.type.captionXs,
                    color = FsTheme.colors.inkA(0.45f)
                )
            }
        }
        content()
    }
}

@Composable
fun SoftBlock(
    text: String,
    color: Color = FsTheme.colors.inkA(0.45f),
    background: Color = FsTheme.colors.cardAlt
) {
    // Modifier order matters here. The first padding is a gap outside the fill, and clipping
    // before the background rounds the fill. The last padding insets the text 10dp inside the
    // fill.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(background)
            .padding(10.dp)
    ) {
        Text(
            text = text,
            style = FsTheme.type.captionXs,
            color = color
        )
    }
}

@Composable
fun CapabilityRow(capability: DisclosureCapability) {
    // Destructures the Pair from capabilityMeta. For example, "testing" gives its label with
    // FsTone.Gold.
    val (label, tone) = capabilityMeta(capability.status)
    // The clip and the border use the same chip + 4dp corner radius, so the hairline border
    // follows the rounded fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 8.dp)
            .clip(RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .background(FsTheme.colors.paper.copy(alpha = 0.6f))
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.chip + 4.dp))
            .padding(FsTheme.space.md)
    ) {
        // The weighted name pushes the status chip to the right end of the row.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = capability.name,
                style = FsTheme.type.captionXs,
                color = FsTheme.colors.ink,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f)
            )
            FsStatusChip(label, tone)
        }
        // The note sits under the name with a 4dp gap, in the dimmed caption colour.
        Text(
            text = capability.note,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.padding(top = 4.dp)
        )
    }
}
