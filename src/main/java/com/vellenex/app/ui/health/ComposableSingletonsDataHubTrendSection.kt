/*
 * Provides the summary line for the collapsible trend section: a single captionXs text at 0.45 ink
 * alpha with no parameters or state.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$DataHubTrendSectionKt` {
    /** 走势折叠区的 summary。 */
    internal val `lambda$_158264574`: @Composable () -> Unit = {
        val captionXs = FsTheme.type.captionXs
        Text(text = "近 7 次记录",
            color = FsTheme.colors.inkA(0.45f),
            style = captionXs)
    }
}
