/*
 * Keeps one shared composable lambda, created once with the object, that draws the jade monospaced
 * chip labelling step 4.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$ClinicalConsultEligibilitySectionKt` {
  internal val `lambda$-2055835419`: @Composable () -> Unit = {
    FsChip(label = "第 4 步", tone = FsTone.Jade, mono = true)
  }
}
