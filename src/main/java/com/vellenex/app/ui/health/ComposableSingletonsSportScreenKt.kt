package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/** Singletons of [SportScreenKt] */
object `ComposableSingletons$SportScreenKt` {
  /** Steps unit caption of [SportScreen] */
  internal var `lambda$626051298`: @Composable () -> Unit = {
    Text(text = "步", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(alpha=
        0.45F))
  }

  /** Dismiss button label of [SportScreen] */
  internal var `lambda$_909597108`: @Composable RowScope.() -> Unit = {
    Text(text = "关闭")
  }

  /** Daily step goal title of [SportScreen] */
  internal var `lambda$74132435`: @Composable () -> Unit = {
    Text(text = "每日步数目标")
  }
}
