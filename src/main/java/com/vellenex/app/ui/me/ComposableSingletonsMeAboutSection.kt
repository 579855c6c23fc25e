/*
 * Provides one shared info icon for the about section, drawn at 16 dp and tinted with the theme
 * brand color.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Composable lambdas used by [MeAboutSection], created once and shared across recompositions.
 */
object ComposableSingletonsMeAboutSection {

    /**
     * A null contentDescription marks the icon as decorative, so screen readers skip it and any
     * spoken label must come from nearby text.
     */
    internal val `aboutSectionIcon`: @Composable () -> Unit = {
        Icon(Icons.Filled.Info, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
    }
}
