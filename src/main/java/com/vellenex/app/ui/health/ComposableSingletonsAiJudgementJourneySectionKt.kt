package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

// Hoisted composable lambdas for AiJudgementJourneySection. No `remember { }` blocks.
internal object ComposableSingletonsAiJudgementJourneySectionKt {
    /**
     * One shared instance, so recomposition reuses this lambda instead of allocating a new one.
     */
    internal val aiExtra: @Composable () -> Unit = { AiSectionExtra("含反证 · 不升级表述") }
}
