/*
 * Keeps one shared composable lambda that draws a neutral monospaced chip saying the four kinds of
 * result are listed separately.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$ClinicalDiagnosisSectionKt` {
  internal val `lambda$360265518`: @Composable () -> Unit = {
    FsChip(label = "四种结果分列", tone = FsTone.Neutral, mono = true)
  }
}
