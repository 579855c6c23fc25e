/*
 * Holds one shared composable lambda that draws the nav chrome for the search route with a fixed
 * title.
 */
package com.vellenex.app.ui.search

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

/**
 * 全局搜索页顶栏。
 */
@Suppress("ktlint:standard:function-naming")
internal object ComposableSingletonsGlobalSearchScreenKt {
    @JvmField
    val lambda: @Composable () -> Unit =
        {
            FsNavChrome(
                route = "app/search",
                title = "全局搜索",
            )
        }
}
