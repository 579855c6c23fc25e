/*
 * Provides the shared person icon for the family board, drawn at 16 dp and tinted with the theme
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
 * Composable lambdas used by [MeFamilyBoard], created once and shared across recompositions.
 */
object ComposableSingletonsMeFamilyBoard {

    /**
     * A null contentDescription treats the icon as decorative, so it adds nothing to what screen
     * readers announce for the board.
     */
    internal val `familyBoardIcon`: @Composable () -> Unit = {
        Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(16.dp),
            tint = FsTheme.colors.brand)
    }
}
