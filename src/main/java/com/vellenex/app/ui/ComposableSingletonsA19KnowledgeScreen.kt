/*
 * Holds fixed composable lambdas for the knowledge screen: an empty slot and the shared navigation
 * chrome.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

internal object ComposableSingletonsA19KnowledgeScreen {
    // Slot content that renders nothing.
    val emptyContent: @Composable (() -> Unit) = {
    }

    /**
     * Binds the chrome to the knowledge route with a Chinese title.
     */
    val knowledgeNavChrome: @Composable (() -> Unit) = {
        FsNavChrome(
            route = "app/knowledge",
            title = "科普中心",
        )
    }
}
