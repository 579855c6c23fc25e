package com.vellenex.app.ui.intel

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

/**
 * Composable lambdas shared by the intel brief screen: the navigation chrome
 * for "app/intel" and an empty column body.
 */
internal object `ComposableSingletons$IntelBriefScreenKt` {
    internal val `lambda$1848908307`: @Composable () -> Unit = {
        FsNavChrome("app/intel", title = "\u672c\u671f\u60c5\u62a5")
    }

    /**
     * Empty body, so a column given this lambda draws nothing.
     */
    internal val `lambda$364470897`: @Composable ColumnScope.() -> Unit = {
    }

    /**
     * Same route and title as the first chrome lambda, so both draw identical chrome.
     */
    internal val `lambda$83368334`: @Composable () -> Unit = {
        FsNavChrome("app/intel", title = "\u672c\u671f\u60c5\u62a5")
    }
}
