/*
 * Provides a single caption label for the data hub archive section.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

// Hoisted composable lambdas for DataHubArchiveSection. No `remember { }` blocks.
internal object ComposableSingletonsDataHubArchiveSectionKt {
    /**
     * Uses the same captionXs style and 45% ink alpha as the device-section caption, so the two
     * labels match.
     */
    internal val archiveCaption: @Composable () -> Unit = {
        Text("入口", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
