package com.vellenex.app.ui.home

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * Cached composable lambdas of the profile reminder section.
 */
internal object HealthHubProfileReminderSectionSingletons {

    /**
     * "Not filled in" caption.
     */
    val lambda1: @Composable () -> Unit = {
        Text("未填写", style = FsTheme.type.captionXs, color = FsTheme.colors.goldDeep)
    }
}
