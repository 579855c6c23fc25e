/*
 * Holds two shared composables: one draws navigation chrome for the onboarding route with a fixed
 * title, and the other draws nothing.
 */
package com.vellenex.app.ui.onboarding

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

internal object ComposableSingletonsA05OnboardingScreenKt {
    internal val lambda: @Composable () -> Unit = @Composable {
        FsNavChrome(route = "app/onboarding", title = "渐进建档")
    }

    internal val emptyLambda: @Composable () -> Unit = @Composable { }
}
