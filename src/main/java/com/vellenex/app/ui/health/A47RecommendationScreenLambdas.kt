/*
 * Wraps A47HeroHeaderSection as a no-argument composable value for the recommendation header.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

internal val RecommendationHeader: @Composable
    () -> Unit = {
    A47HeroHeaderSection()
}
