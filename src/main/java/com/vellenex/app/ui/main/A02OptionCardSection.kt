/*
 * Draws a full-width tappable option card: a row with rounded card corners and card background,
 * whose border is thicker and tinted with the brand colour when selected, with the caller's
 * content spaced 12dp apart and centred vertically.
 */
package com.vellenex.app.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.vellenex.app.core.design.FsTheme

/** 选项卡：整卡可点，选中时加粗品牌色描边。 */
@Composable
fun FsOptionCard(
    selected: Boolean,
    onClick: () -> Unit,
    padding: Dp = 14.dp,
    content: @Composable RowScope.() -> Unit
) {
    val shape = RoundedCornerShape(FsTheme.shape.card)
    // Modifier order matters: clip comes before background and clickable so both stay inside the
    // rounded corners, and padding is last so the whole card, not only the content, takes taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(FsTheme.colors.card)
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) FsTheme.colors.brand.copy(alpha = 0.4f) else FsTheme.colors.hairline,
                shape
            )
            .clickable(onClick = onClick)
            .padding(padding),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content
    )
}
