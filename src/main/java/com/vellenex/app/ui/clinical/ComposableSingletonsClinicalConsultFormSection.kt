/*
 * Keeps two shared composable lambdas, each created once with the object, that draw the jade
 * monospaced chips labelled step 2 and step 3.
 */
package com.vellenex.app.ui.clinical

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$ClinicalConsultFormSectionKt` {
  internal val `lambda$587171100`: @Composable () -> Unit = {
    FsChip(label = "第 2 步", tone = FsTone.Jade, mono = true)
  }

  internal val `lambda$1085182886`: @Composable () -> Unit = {
    FsChip(label = "第 3 步", tone = FsTone.Jade, mono = true)
  }
}
