/*
 * Provides the shared check-circle icon for the order card, drawn at 16 dp and tinted with the
 * theme's goldDeep color.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Composable lambdas used by [MeOrderCard], created once and shared across recompositions.
 */
object ComposableSingletonsMeOrderCard {

    /**
     * Is tinted goldDeep rather than the brand color used by the other section icons, and it has
     * no contentDescription, so screen readers skip it.
     */
    internal val `orderCardIcon`: @Composable () -> Unit = {
        Icon(Icons.Filled.CheckCircle, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.goldDeep)
    }
}
