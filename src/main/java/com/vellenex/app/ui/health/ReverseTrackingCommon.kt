/*
 * Stateless Compose pieces that draw theme-styled rows: a tappable card with a brand-tinted icon
 * and label, a small caption line, and a full-width notice colored by a tone. Every color, shape,
 * spacing and text style comes from FsTheme or fsToneColors, so callers pass only text, icons,
 * tone and click handlers.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxWidth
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

@Composable
fun RtLinkTile(icon: ImageVector, label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Clip comes before background and clickable, so the fill and touch ripple follow the rounded
    // corners. Padding is applied last, which puts it inside the clickable area and makes the
    // whole tile tappable.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(FsTheme.colors.card)
            .border(1.dp, FsTheme.colors.hairline, RoundedCornerShape(FsTheme.shape.card))
            .clickable(onClick = onClick)
            .padding(FsTheme.space.md),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A null content description leaves the label text to carry the meaning for accessibility.
        Icon(icon, null, tint = FsTheme.colors.brand, modifier = Modifier.size(16.dp))
        // weight(1f) gives the label all width left after the 16dp icon and 8dp gap.
        Text(label, color = FsTheme.colors.brand, style = FsTheme.type.caption.copy(fontWeight = FontWeight.Medium), modifier = Modifier.weight(1f))
    }
}
@Composable
fun RtSectionExtra(text: String) {
    Text(text, color = FsTheme.colors.inkA(0.45f), style = FsTheme.type.captionXs)
}
@Composable
fun RtToneNotice(text: String, tone: FsTone, icon: ImageVector) {
    // fsToneColors returns a pair that is taken in order as foreground, then background.
    val (fg, bg) = fsToneColors(tone)
    // The border reuses the foreground color at 25% alpha, so the outline matches the tone.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(FsTheme.shape.card))
            .background(bg)
            .border(1.dp, fg.copy(alpha = 0.25f), RoundedCornerShape(FsTheme.shape.card))
            .padding(FsTheme.space.md),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // With Alignment.Top, the icon stays beside the first line when the text wraps.
        Icon(icon, null, tint = fg, modifier = Modifier.size(16.dp))
        Text(text, color = fg, style = FsTheme.type.captionXs.copy(lineHeight = 20.sp), modifier = Modifier.weight(1f))
    }
}
