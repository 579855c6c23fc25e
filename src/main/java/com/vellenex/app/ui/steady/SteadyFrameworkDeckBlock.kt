/*
 * Draws a full-width block made of a tappable header row (title, optional subtitle, trailing
 * arrow) followed by caller-supplied content in the same column. Only the header row responds to
 * onClick, not the content below it.
 */
package com.vellenex.app.ui.steady

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

@Composable
internal fun DeckBlock(
    title: String,
    subtitle: String? = null,
    onClick: () -> Unit,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(Modifier.fillMaxWidth()) {
        // Clip comes before clickable, so the press ripple stays inside the rounded chip shape.
        // The 2dp padding comes after clickable, so it falls inside the tap area.
        Row(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(FsTheme.shape.chip))
                .clickable(onClick = onClick)
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The 1f weight gives the title all leftover width, which pushes the subtitle and
            // arrow to the right edge.
            Text(
                title,
                modifier = Modifier.weight(1f),
                color = FsTheme.colors.inkA(0.80f),
                style = FsTheme.type.caption.copy(fontWeight = FontWeight.SemiBold),
            )
            // A null, empty or blank subtitle draws nothing, so no stray 8dp gap appears before
            // the arrow.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    subtitle,
                    modifier = Modifier.padding(end = 8.dp),
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            }
            Icon(
                Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = FsTheme.colors.inkA(0.25f),
            )
        }
        // Content goes directly below the header with no added spacing, so the caller controls its
        // indentation.
        content()
    }
}
