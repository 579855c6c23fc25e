/*
 * Provides a slot that shows the version label as a string literal, so the text never follows the
 * build settings and has to be edited by hand.
 */
package com.vellenex.app.ui.me

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

private val versionText: @Composable () -> Unit = {
    Text(
        "v1.0.238（239）",
        style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(0.80f)
    )
}
