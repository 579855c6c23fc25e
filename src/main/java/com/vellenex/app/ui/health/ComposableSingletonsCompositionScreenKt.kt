/*
 * Provides the composition screen's navigation chrome and an empty slot.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

// Hoisted composable lambdas for CompositionScreen. No `remember { }` blocks.
internal object ComposableSingletonsCompositionScreenKt {
    internal val compNavChrome: @Composable () -> Unit = {
        FsNavChrome(route = "app/composition", title = "身体 · 血液成分")
    }

    /**
     * Emits no UI, so passing it to a slot leaves that slot blank.
     */
    internal val compEmpty: @Composable () -> Unit = {}
}
