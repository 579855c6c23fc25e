/*
 * Small Compose building blocks for a judgement panel: a key/value row with a fixed-width label
 * column, a muted caption, a bordered monospace chip that can be clickable, and a tone-coloured
 * notice banner. Each takes its colours, type scale, shapes and spacing from FsTheme, so they look
 * alike wherever they are used. They share no state and need no call order, but AiKvRow is a
 * ColumnScope extension and so can only be called inside a Column.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.core.ui.fsToneColors

/** Key/value row with optional leading icon. */
@Composable
internal fun ColumnScope.AiKvRow(
    label: String,
    value: String,
    labelTint: Color? = null,
    leadingIcon: ImageVector? = null,
) {
    // The label column is fixed at 96dp and the value takes the rest of the width through
    // weight(1f), so values in stacked rows all start at the same x position.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            modifier = Modifier.width(96.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon is drawn only when one is given, and its presence also switches the value
            // text to a monospace font.
            if (leadingIcon != null) {
                Icon(
                    leadingIcon,
                    null,
                    Modifier.size(12.dp),
                    tint = FsTheme.colors.brand,
                )
            }
            Text(
                label,
                color = FsTheme.colors.inkA(0.45f),
                style = FsTheme.type.captionXs,
            )
        }
        // labelTint colours this value text, not the label; when it is null the value uses ink at
        // 0.8 alpha, while the label always stays at 0.45.
        Text(
            value,
            color = labelTint ?: FsTheme.colors.inkA(0.8f),
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(
                fontWeight = FontWeight.Medium,
                fontFamily = if (leadingIcon != null) FontFamily.Monospace else FontFamily.Default,
            ),
        )
    }
}

/**
 * Muted caption using the same 0.45 ink alpha and captionXs style as the row labels above.
 */
@Composable
internal fun AiSectionExtra(text: String) {
    Text(
        text,
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs,
    )
}

@Composable
internal fun RefChip(
    text: String,
    borderColor: Color,
    color: Color,
    onClick: (() -> Unit)? = null,
) {
    // Clipping comes before background so the card fill follows the rounded chip corners. The
    // clickable modifier is added only when onClick is non-null, so plain chips get no ripple or
    // click handling. It sits before padding, so the touch area includes the padding.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(FsTheme.colors.card)
            .border(1.dp, borderColor, RoundedCornerShape(FsTheme.shape.chip))
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text,
            color = color,
            style = FsTheme.type.captionXs.copy(fontFamily = FontFamily.Monospace),
        )
    }
}

@Composable
internal fun AiToneNotice(
    text: String,
    tone: FsTone,
    icon: ImageVector,
) {
    // The pair is split into foreground and background; the foreground also tints the border at
    // 25% alpha, the icon and the text.
    val (fg, bg) = fsToneColors(tone)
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
        // Top alignment keeps the 16dp icon next to the first line when long text wraps, and the
        // text's weight(1f) fills the space left after the icon and gap.
        Icon(icon, null, Modifier.size(16.dp), tint = fg)
        Text(
            text,
            color = fg,
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs.copy(lineHeight = 20.sp),
        )
    }
}
