package com.vellenex.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Has a ColumnScope receiver, so it can only be invoked inside a Column; its children are laid out
 * in a Row.
 */
internal val entriesSectionRowContent: @Composable ColumnScope.() -> Unit = {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Both icons are decorative with null descriptions, so screen readers announce only the
        // text.
        Icon(
            Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand
        )
        // weight(1f) gives the text the leftover width, so long text wraps and the arrow stays at
        // the end.
        Text(
            "五法任务在全流程中的位置：稳态重建全流程",
            modifier = Modifier.weight(1f),
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.brand
        )
        Icon(
            Icons.Default.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand
        )
    }
}

/**
 * Fixed text; it takes no parameters and reads no state.
 */
internal val entriesCountLabel: @Composable () -> Unit = {
    Text(
        "5 个入口",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.45f)
    )
}
