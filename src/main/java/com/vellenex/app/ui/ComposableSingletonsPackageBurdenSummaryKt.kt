/*
 * Holds one composable block, created once and reused, that draws a muted section label for the
 * package burden summary.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$PackageBurdenSummaryKt` {
    val `lambda$-602296856`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -602296856,
            tracked = false,
            block = @Composable {
                // A 45% ink alpha and the extra-small caption style keep this label quieter than
                // the content it heads.
                Text(
                    text = "时间与预算",
                    color = FsTheme.colors.inkA(0.45f),
                    style = FsTheme.type.captionXs,
                )
            },
        ) as @Composable () -> Unit
}
