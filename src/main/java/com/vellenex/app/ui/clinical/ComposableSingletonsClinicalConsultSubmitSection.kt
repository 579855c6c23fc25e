/*
 * Keeps three shared composable lambdas, each created once with the object, that draw jade
 * monospaced chips for steps 5, 6 and 7. None of them takes parameters or reads state.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$ClinicalConsultSubmitSectionKt` {
  internal val `lambda$497029977`: @Composable () -> Unit = {
    FsChip(label = "第 5 步", tone = FsTone.Jade, mono = true)
  }

  internal val `lambda$-450825929`: @Composable () -> Unit = {
    FsChip(label = "第 6 步", tone = FsTone.Jade, mono = true)
  }

  internal val `lambda$-1394590118`: @Composable () -> Unit = {
    FsChip(label = "第 7 步", tone = FsTone.Jade, mono = true)
  }
}
