/*
 * Holds one fixed composable lambda that draws a muted extra-small caption at 45% ink opacity,
 * reading "by prescription item".
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$ExecutionDoseSectionKt` {
  internal val `lambda$1093973922`: @Composable () -> Unit = {
    Text(
        text = "按处方条目",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs
    )
  }
}
