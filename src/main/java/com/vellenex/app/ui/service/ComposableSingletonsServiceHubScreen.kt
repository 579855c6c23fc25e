/*
 * Keeps two composable lambdas as fields of one object, so each screen render reuses them rather
 * than building new ones. The second lambda draws an FsHeroCard whose column content is the first
 * lambda's title and caption, then calls FsNavChrome with a route string and a title.
 */
package com.vellenex.app.ui.service

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.ui.FsHeroCard

/**
 * Lambda-memoization class for ServiceHubScreen.
 */
internal object `ComposableSingletons$ServiceHubScreenKt` {
    /** Hero card content: title and caption of the service desk. */
    internal val `lambda$957064475`: @Composable ColumnScope.() -> Unit = {
        Text(
            "服务台",
            style = FsTheme.type.displaySm.copy(fontWeight = FontWeight.Bold),
            color = FsTheme.colors.onBrandText,
        )
        Text(
            "待办 · 权益 · 预约服务；方案与医疗见上方分段",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.onBrandText.copy(alpha = 0.72f),
        )
    }

    /**
     * The hero card comes before the nav chrome. The "服务台" title passed to FsNavChrome is a
     * separate literal from the hero title, so editing one leaves the other unchanged.
     */
    internal val `lambda$395979952`: @Composable () -> Unit = {
        FsHeroCard(content = `lambda$957064475`)
        FsNavChrome("app/service", title = "服务台")
    }
}
