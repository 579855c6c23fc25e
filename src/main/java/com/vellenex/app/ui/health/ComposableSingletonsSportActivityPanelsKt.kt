package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme

/** Singletons of [SportActivityPanelsKt] */
object `ComposableSingletons$SportActivityPanelsKt` {
  /** Data source caption of the device daily activity panel */
  internal var `lambda$821922964`: @Composable () -> Unit = {
    Text(text = "基于设备端日活动", style = FsTheme.type.captionXs, color =
        FsTheme.colors.inkA(alpha = 0.45F))
  }
}
