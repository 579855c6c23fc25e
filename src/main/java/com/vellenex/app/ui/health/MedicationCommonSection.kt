/*
 * Two composables draw rounded, hairline-bordered rows with a 16dp icon and a label, both clipped,
 * filled and outlined with the theme card shape. MedLinkTile uses the card background and brand
 * colour and runs onClick on tap. MedToneNotice takes its colours from fsToneColors for the given
 * tone and is not clickable.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors

/** A tappable hairlined row with an icon and a label. */
@Composable
internal fun MedLinkTile(
    icon: ImageVector,
    label: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Clip comes before background and clickable so the fill and the touch ripple stay inside the
    // rounded corners. Padding comes after clickable, so the padded area also takes taps.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable { onClick() }
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null content description leaves the icon out for accessibility services; the label
        // carries the meaning.
        Icon(icon, null, Modifier.size(16.dp), tint = FsTheme.colors.brand)
        // weight(1f) gives the label all width left after the icon and the 8dp gap, so long labels
        // wrap inside the row.
        Text(
            label,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Medium),
            color = FsTheme.colors.brand
        )
    }
}

/** An inline tone-bordered notice. */
@Composable
internal fun MedToneNotice(
    text: String,
    tone: FsTone,
    icon: ImageVector
) {
    // The pair is read as foreground then background; the foreground colours the icon, the text
    // and the border.
    val (fg, bg) = fsToneColors(tone)
    // Top alignment keeps the icon beside the first line when the text wraps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg)
            .border(1.dp, fg.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Icon(icon, null, Modifier.size(16.dp), tint = fg)
        // The 20sp line height overrides the caption style's spacing between wrapped lines.
        Text(
            text,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
            color = fg
        )
    }
}
