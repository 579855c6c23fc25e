/*
 * Supplies a gold-toned status chip that labels body composition figures as converted or inferred
 * values.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

object ComposableSingletonsCompositionBodySection {
    val conversionChip: @Composable () -> Unit = {
        FsStatusChip(text = "换算推算", tone = FsTone.Gold)
    }
}
