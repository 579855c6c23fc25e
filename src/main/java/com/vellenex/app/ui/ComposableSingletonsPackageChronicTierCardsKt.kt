/*
 * Holds one composable block, created once and reused, that draws a muted heading for the chronic
 * tier comparison cards.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$PackageChronicTierCardsKt` {
    val `lambda$870653319`: @Composable () -> Unit =
        composableLambdaInstance(
            key = 870653319,
            tracked = false,
            block = @Composable {
                // Same 45% ink caption styling as the other section labels, so the headings look
                // alike across the package screens.
                Text(
                    text = "同路径差异对比",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) as @Composable () -> Unit
}
