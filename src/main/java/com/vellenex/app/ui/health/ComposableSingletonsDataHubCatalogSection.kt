/*
 * Holds one shared composable caption for the data hub catalog section, drawn in the theme's
 * extra-small caption style at 55% ink opacity.
 */
package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * As an object property, the lambda is built once and reused rather than rebuilt on each
 * recomposition.
 */
internal object `ComposableSingletons$DataHubCatalogSectionKt` {
    // Empty-state caption shown when every metric is already being collected.
    internal val `lambda$1451451927`: @Composable ColumnScope.() -> Unit =
            {
                val captionXs = FsTheme.type.captionXs
                Text(
                        text = "当前没有未采集的指标。",
                        color = FsTheme.colors.inkA(0.55F),
                        style = captionXs,
                )
            }
}
