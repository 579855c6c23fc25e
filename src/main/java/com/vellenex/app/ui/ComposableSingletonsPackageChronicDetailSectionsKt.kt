/*
 * Holds one composable block, created once and reused, that draws a muted section label in the
 * chronic detail sections.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$PackageChronicDetailSectionsKt` {
    val `lambda$-1021794930`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -1021794930,
            tracked = false,
            block = @Composable {
                // A 45% ink alpha and the extra-small caption style match the other muted section
                // labels in this package.
                Text(
                    text = "随组合联动",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) as @Composable () -> Unit
}
