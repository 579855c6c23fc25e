/*
 * Holds one reusable composable block showing a filled gold chip that marks a catalog section as
 * not yet open.
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$PackageCatalogSectionsKt` {
    val `lambda$-312005931`: @Composable () -> Unit =
        composableLambdaInstance(
            key = -312005931,
            tracked = false,
            block = @Composable {
                // Text, the Gold tone and filled = true are fixed, so every use of this block
                // shows the same chip.
                FsChip(
                    text = "方案筹备中 · 暂未开放",
                    tone = FsTone.Gold,
                    filled = true,
                )
            },
        ) as @Composable () -> Unit
}
