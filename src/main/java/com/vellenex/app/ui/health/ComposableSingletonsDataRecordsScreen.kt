/*
 * Holds four fixed composables for the health records screen: navigation chrome for route
 * app/data/records, and three captions at 45% ink opacity. As object properties, each is built
 * once and reused across recompositions.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.nav.FsNavChrome

internal object `ComposableSingletons$DataRecordsScreenKt` {
    /**
     * Sets the navigation chrome with the screen title.
     */
    internal val `lambda$-216012348`: @Composable () -> Unit =
            {
                FsNavChrome("app/data/records", title = "健康记录")
            }

    /**
     * Caption saying records are listed newest first.
     */
    internal val `lambda$-1257838161`: @Composable () -> Unit =
            {
                val captionXs = FsTheme.type.captionXs
                Text(
                        text = "按时间倒序",
                        color = FsTheme.colors.inkA(0.45F),
                        style = captionXs,
                )
            }

    /**
     * Caption saying sources are shown in separate columns.
     */
    internal val `lambda$-1555243944`: @Composable () -> Unit =
            {
                val captionXs = FsTheme.type.captionXs
                Text(
                        text = "来源分列",
                        color = FsTheme.colors.inkA(0.45F),
                        style = captionXs,
                )
            }

    /**
     * Caption marking the entries as real records.
     */
    internal val `lambda$-676595587`: @Composable () -> Unit =
            {
                val captionXs = FsTheme.type.captionXs
                Text(
                        text = "真实记录",
                        color = FsTheme.colors.inkA(0.45F),
                        style = captionXs,
                )
            }
}
