/*
 * Holds one reusable composable lambda that draws a 16.dp brand-tinted Info icon with no content
 * description, the same as lambda1798861515 in ComposableSingletonsMeSettingsGroup.
 */
package com.vellenex.app.ui.me

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.vellenex.app.core.design.FsTheme

object ComposableSingletonsMoreScreen {
    /**
     * Reads FsTheme.colors.brand each time the lambda runs, not when the field is created.
     */
    internal val lambda345985254: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Info,
            contentDescription = null,
            modifier = Modifier.size(size = 16.dp),
            tint = FsTheme.colors.brand,
        )
    }
}
