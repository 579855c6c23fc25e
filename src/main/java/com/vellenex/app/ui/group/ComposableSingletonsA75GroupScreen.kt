/*
 * Two identical lambdas each draw FsNavChrome for route "app/group" with the same title.
 */
package com.vellenex.app.ui.group

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome

internal val `groupScreenNavChrome`: @Composable () -> Unit = {
  FsNavChrome(route = "app/group", title = "集团服务")
}

internal val `groupScreenNavChrome-2`: @Composable () -> Unit = {
  FsNavChrome(route = "app/group", title = "集团服务")
}
