package com.vellenex.app.ui.home

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip

/**
 * Cached composable lambdas of the morning brief section.
 */
internal object HealthHubMorningBriefSectionSingletons {

    /**
     * Chip marking data that comes from the ring.
     */
    val lambda1: @Composable () -> Unit = {
        FsChip(label = "来自戒指", selected = true)
    }
}
