/*
 * Holds one fixed composable lambda that shows a gold-toned status chip reading "not fourth
 * layer".
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

internal object `ComposableSingletons$LayersMiscSectionKt` {
  internal val `lambda$1070808256`: @Composable () -> Unit = {
    FsStatusChip("非第四层", FsTone.Gold)
  }
}
