/*
 * Holds one reusable composable that renders RtSectionExtra titled 目标来自批准路径.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable

object `ComposableSingletons$ReverseTrackingMetricsSectionKt` {
  internal val `lambda$-2098831796`: @Composable () -> Unit = { RtSectionExtra(title = "目标来自批准路径") }
}
