/*
 * Supplies two status chips for the knowledge screen's static sections: a fixed reviewed-diseases
 * badge, and a badge whose text and tone follow the sleep foundation registry's current state.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone
import com.vellenex.app.domain.theory.SleepFoundationRegistry

internal object ComposableSingletonsA19KnowledgeStaticSections {
    /**
     * Text and tone are constants, so nothing is read at composition.
     */
    val reviewedDiseasesChip: @Composable (() -> Unit) = {
        FsStatusChip(
            text = "100 病种 · 已审核",
            tone = FsTone.Jade,
        )
    }

    val foundationStatusChip: @Composable (() -> Unit) = {
        val foundationLabel = SleepFoundationRegistry.statusLabel
        val foundationTone =
            when (SleepFoundationRegistry.status) {
                SleepFoundationRegistry.FoundationStatus.Green -> FsTone.Jade
                SleepFoundationRegistry.FoundationStatus.Yellow -> FsTone.Gold
                SleepFoundationRegistry.FoundationStatus.Red -> FsTone.Risk
                SleepFoundationRegistry.FoundationStatus.Unknown -> FsTone.Neutral
            }
        FsStatusChip(
            text = foundationLabel,
            tone = foundationTone,
        )
    }
}
