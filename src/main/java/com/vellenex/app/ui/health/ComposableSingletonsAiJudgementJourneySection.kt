/*
 * Supplies a fixed AiSectionExtra label for the AI judgement section.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

object ComposableSingletonsAiJudgementJourneySection {
    val judgementExtra: @Composable () -> Unit = {
        AiSectionExtra("含反证 · 不升级表述")
    }
}
