/*
 * Supplies a gold-toned status chip that labels blood composition figures as non-invasive
 * estimates.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object ComposableSingletonsCompositionBloodSection {
    val noEstimateChip: @Composable () -> Unit = {
        FsStatusChip(text = "无创估算", tone = FsTone.Gold)
    }
}
