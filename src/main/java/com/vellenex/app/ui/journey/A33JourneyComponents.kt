/*
 * Stateless Compose pieces for the journey screens: a rounded, colored square around a bold
 * caption, a label and value row, and two tappable text-and-arrow links. All sizes of type, colors
 * and corner shapes come from FsTheme tokens. The links do not navigate themselves; they hand
 * their route string to the caller's onOpen.
 */
package com.vellenex.app.ui.journey

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.vellenex.app.core.design.FsTheme

/**
 * size sets width and height together, so the box is square. The clip runs before the background,
 * so the fill is cut to the chip corner radius.
 */
@Composable
fun CharBox(char: String, backgroundColor: Color, textColor: Color, size: Dp) {
    Box(
        modifier = Modifier
            .size(size)
            .clip(RoundedCornerShape(FsTheme.shape.chip))
            .background(backgroundColor),
        contentAlignment = Alignment.Center,
    ) {
        Text(char, style = FsTheme.type.captionXs.copy(fontWeight = FontWeight.Bold), color = textColor)
    }
}

@Composable
fun StageLayerField(label: String, value: String) {
    // Top alignment keeps the label level with the value's first line when the value wraps.
    Row(verticalAlignment = Alignment.Top) {
        // The fixed 56.dp label width lines up values in stacked rows; longer labels wrap within
        // it.
        Text(
            label,
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
            modifier = Modifier.width(56.dp),
        )
        // The value uses darker ink than the label (0.65 against 0.45 alpha) and an 18.sp line
        // height for wrapped lines.
        Text(value, style = FsTheme.type.captionXs.copy(lineHeight = 18.sp), color = FsTheme.colors.inkA(0.65f))
    }
}

@Composable
fun SectionLink(label: String, route: String, onOpen: (String) -> Unit) {
    // The whole row, text and arrow, is one tap target, and route is passed to onOpen unchanged.
    Row(modifier = Modifier.clickable { onOpen(route) }, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
        // The arrow has no content description, so accessibility services announce only the label
        // text.
        Icon(Icons.Default.KeyboardArrowRight, null, tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
    }
}

@Composable
fun SupportLink(label: String, route: String, onOpen: (String) -> Unit) {
    // This link has the same layout and styling as SectionLink, so only its name tells the two
    // apart.
    Row(modifier = Modifier.clickable { onOpen(route) }, verticalAlignment = Alignment.CenterVertically) {
        Text(label, style = FsTheme.type.captionXs, color = FsTheme.colors.brand)
        Icon(Icons.Default.KeyboardArrowRight, null, tint = FsTheme.colors.brand, modifier = Modifier.size(12.dp))
    }
}
