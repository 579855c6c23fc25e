/*
 * Provides the shared person icon for the account card, drawn at 16 dp and tinted with the theme
 * brand color.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

/**
 * Composable lambdas used by [MeAccountCard], created once and shared across recompositions.
 */
object ComposableSingletonsMeAccountCard {

    /**
     * With no contentDescription, accessibility services ignore the icon, so the card's visible
     * text has to carry its meaning.
     */
    internal val `accountCardIcon`: @Composable () -> Unit = {
        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
    }
}
