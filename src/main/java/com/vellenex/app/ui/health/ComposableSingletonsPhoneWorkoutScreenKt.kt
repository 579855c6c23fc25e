/*
 * Holds one reusable composable that draws the FsNavChrome bar for the sport route, titled 手机运动
 * (phone workout).
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R

object `ComposableSingletons$PhoneWorkoutScreenKt` {
  internal val `lambda$-1104234988`: @Composable () -> Unit = {
    FsNavChrome(R.sportRoute(), title = "手机运动")
  }
}
