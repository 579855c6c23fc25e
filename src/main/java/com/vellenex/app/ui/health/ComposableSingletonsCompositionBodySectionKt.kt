package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

// Hoisted composable lambdas for CompositionBodySection. No `remember { }` blocks.
internal object ComposableSingletonsCompositionBodySectionKt {
    /**
     * Gold matches chipNoEstimate in CompositionBloodSection; change both together.
     */
    internal val chipCalc: @Composable () -> Unit = { FsStatusChip("换算推算", FsTone.Gold) }
}
