package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// Hoisted composable lambdas for CompositionBloodSection. No `remember { }` blocks.
internal object ComposableSingletonsCompositionBloodSectionKt {
    /**
     * Same Gold tone as chipCalc, so both derived-value chips share one style.
     */
    internal val chipNoEstimate: @Composable () -> Unit = { FsStatusChip("无创估算", FsTone.Gold) }
}
