/*
 * Holds two fixed composable lambdas, each a muted extra-small caption at 45% ink opacity. One
 * labels a collected-versus-required count. The other notes that pending items are not sales
 * demands.
 */
package com.vellenex.app.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

internal object `ComposableSingletons$LayersEvidenceSectionKt` {
  internal val `lambda$_992957031`: @Composable () -> Unit = {
    Text(
        text = "已采集 / 应采集",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs
    )
  }

  internal val `lambda$160024961`: @Composable () -> Unit = {
    Text(
        text = "待补项不是销售需求",
        color = FsTheme.colors.inkA(0.45f),
        style = FsTheme.type.captionXs
    )
  }
}
