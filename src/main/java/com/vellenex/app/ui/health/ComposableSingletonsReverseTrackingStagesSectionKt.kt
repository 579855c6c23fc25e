/*
 * Holds one reusable composable that renders RtSectionExtra titled 进程阶段 (process stages).
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

object `ComposableSingletons$ReverseTrackingStagesSectionKt` {
  internal val `lambda$1728610221`: @Composable () -> Unit = { RtSectionExtra(title = "进程阶段") }
}
