/*
 * Renders the catalog count caption. It reads SERVICE_PRODUCTS.size each time it composes, so an
 * empty list shows "0 项".
 */
package com.vellenex.app.ui.service

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/**
 * The caption uses 0.45 ink alpha, the same muted level as the platform disclaimer.
 */
object `ComposableSingletons$ServiceHubCatalogSectionKt` {
    // Number of products in the service catalog.
    internal val `lambda$_1098581765`: @Composable () -> Unit = {
        Text(
            text = "${SERVICE_PRODUCTS.size} 项",
            style = FsTheme.type.captionXs,
            color = FsTheme.colors.inkA(0.45f),
        )
    }
}
