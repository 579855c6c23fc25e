/*
 * Holds one reusable composable lambda that renders a hardcoded version label in captionXs type;
 * the displayed version changes only when this literal is edited.
 */
package com.vellenex.app.ui.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

object ComposableSingletonsMeVersionSheet {
    internal val lambda671858637: @Composable () -> Unit = {
        Text(
            text = "v1.0.186（187）",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.8f),
        )
    }
}
