/*
 * Supplies navigation chrome for the body and blood composition screen, plus an empty lambda that
 * draws nothing.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

import com.vellenex.app.core.nav.FsNavChrome

object ComposableSingletonsCompositionScreen {
    val compositionNavChrome: @Composable () -> Unit = {
        FsNavChrome(route = "app/composition", title = "身体 · 血液成分")
    }

    val emptyLambda: @Composable () -> Unit = {}
}
