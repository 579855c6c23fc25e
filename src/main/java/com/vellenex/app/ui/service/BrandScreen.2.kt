package com.vellenex.app.ui.service

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

/**
 * This renders only the nav chrome, with its back route and page title.
 */
val brandScreenContent: @Composable () -> Unit = {
    FsNavChrome(
        route = "app/about?tab={tab}",
        title = "品牌世界"
    )
}
