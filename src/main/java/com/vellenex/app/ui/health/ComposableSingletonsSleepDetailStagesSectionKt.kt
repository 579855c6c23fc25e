package com.vellenex.app.ui.health

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.design.FsTheme
import com.vellenex.app.core.ui.FsStatusChip
import com.vellenex.app.core.ui.FsTone

/** Singletons of [SleepDetailStagesSectionKt] */
object `ComposableSingletons$SleepDetailStagesSectionKt` {
  /** "Not supported" status chip of [SleepDetailStagesSection] */
  internal var `lambda$_180788395`: @Composable () -> Unit = {
    FsStatusChip(text = "当前设备不支持", tone = FsTone.Neutral)
  }

  /** Unit caption of [SleepDetailStagesSection] */
  internal var `lambda$82445772`: @Composable () -> Unit = {
    Text(text = "单位：分钟", style = FsTheme.type.captionXs,
        color = FsTheme.colors.inkA(alpha = 0.45F))
  }

  /** Data source caption of [SleepDetailStagesSection] */
  internal var `lambda$_2063161739`: @Composable () -> Unit = {
    Text(text = "设备同步 · 分段绘制", style = FsTheme.type.captionXs, color =
        FsTheme.colors.inkA(alpha = 0.45F))
  }

  /** Minutes sublabel of [SleepDetailStagesSection] */
  internal var `lambda$1838806612`: @Composable () -> Unit = {
    Text(text = "分钟", style = FsTheme.type.captionXs, color = FsTheme.colors.inkA(alpha =
        0.45F))
  }
}
