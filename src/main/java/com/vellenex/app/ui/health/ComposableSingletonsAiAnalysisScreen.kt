/*
 * Supplies navigation chrome for the AI analysis screen; its route keeps a {tab} placeholder.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

object ComposableSingletonsAiAnalysisScreen {
    val aiAnalysisNavChrome: @Composable () -> Unit = {
        FsNavChrome(route = "app/layers?tab={tab}", title = "AI 健康分析")
    }
}
