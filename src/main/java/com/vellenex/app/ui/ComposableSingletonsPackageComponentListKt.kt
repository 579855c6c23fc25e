/*
 * Holds one composable block, created once and reused, that draws a muted label above the package
 * component list.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$PackageComponentListKt` {
    val `lambda$-1679707849`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1679707849,
            tracked = false,
            block = @Composable {
                // The 45% ink alpha keeps this label visually behind the selectable items it
                // introduces.
                Text(
                    text = "可勾选可选项",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) as @Composable () -> Unit
}
