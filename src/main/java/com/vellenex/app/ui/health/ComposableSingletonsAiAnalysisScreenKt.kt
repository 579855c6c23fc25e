package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

// Hoisted composable lambdas for AiAnalysisScreen. No `remember { }` blocks.
internal object ComposableSingletonsAiAnalysisScreenKt {
    /**
     * The "{tab}" placeholder is passed as literal text, not filled with a concrete tab.
     */
    internal val aiNavChrome: @Composable () -> Unit = {
        FsNavChrome(route = "app/layers?tab={tab}", title = "AI 健康分析")
    }
}
