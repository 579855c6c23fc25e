package com.vellenex.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * Cached composable lambdas of the understanding section.
 */
internal object HealthHubUnderstandingSectionSingletons {

    /**
     * Disclaimer caption: explanation only, not a diagnosis.
     */
    val lambda1: @Composable () -> Unit = {
        Text("只作解释，不是诊断", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
    }
}
