/*
 * Keeps one reusable composable that draws a 16 dp settings icon tinted with the theme's ink
 * colour.
 */
package com.vellenex.app.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * A null contentDescription makes accessibility services skip this icon.
 */
internal val personalizedSettingsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Settings,
        contentDescription = null,
        modifier = Modifier.size(16.dp),
        tint = FsTheme.colors.inkA(0.45f)
    )
}
