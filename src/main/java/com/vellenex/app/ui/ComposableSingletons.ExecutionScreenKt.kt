/*
 * Holds one fixed composable lambda that draws the navigation chrome for the "app/execution"
 * route, titled "execution records".
 */
package com.vellenex.app.ui

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

internal object `ComposableSingletons$ExecutionScreenKt` {
  internal val `lambda$_1413537172`: @Composable () -> Unit = {
    FsNavChrome("app/execution", title = "执行记录")
  }
}
