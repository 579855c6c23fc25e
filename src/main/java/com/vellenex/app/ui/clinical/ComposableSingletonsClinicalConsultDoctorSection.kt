/*
 * Keeps one shared composable lambda, created once with the object, that draws the jade monospaced
 * chip for step 1.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$ClinicalConsultDoctorSectionKt` {
  internal val `lambda$1242842969`: @Composable () -> Unit = {
    FsChip(label = "第 1 步", tone = FsTone.Jade, mono = true)
  }
}
