/*
 * Holds one reusable composable that prints the note 观察关联 · 不写因果 (observed links, no causal
 * claims) in the theme's extra-small caption style, coloured by inkA at 0.45.
 */
package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

object `ComposableSingletons$ReverseTrackingFoundationSectionKt` {
  internal val `lambda$1271563417`: @Composable () -> Unit = {
    Text(text = "观察关联 · 不写因果", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(0.45f))
  }
}
