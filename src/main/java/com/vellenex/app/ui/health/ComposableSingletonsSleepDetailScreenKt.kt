package com.vellenex.app.ui.health

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

/** Singletons of [SleepDetailScreenKt] */
object `ComposableSingletons$SleepDetailScreenKt` {
  /** Navigation chrome of [SleepDetailScreen] */
  internal var `lambda$720483560`: @Composable () -> Unit = {
    FsNavChrome("app/sleep-detail", title = "睡眠详情")
  }

  /** Empty content slot of [SleepDetailScreen] */
  internal var `lambda$_1067386262`: @Composable () -> Unit = {
  }

  /** Dismiss button label of [SleepDetailScreen] */
  internal var `lambda$_1196231766`: @Composable RowScope.() -> Unit = {
    Text(text = "关闭")
  }

  /** Sleep goal title of [SleepDetailScreen] */
  internal var `lambda$_1425677949`: @Composable () -> Unit = {
    Text(text = "睡眠目标")
  }
}
