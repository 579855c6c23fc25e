/*
 * Stores two reusable composable lambdas: nav chrome for the plan route titled "multi-condition
 * coordination", and a slot that draws nothing.
 */
package com.vellenex.app.ui.health

import androidx.compose.runtime.Composable
import com.vellenex.app.core.nav.FsNavChrome
import com.vellenex.app.core.nav.R

@JvmField
internal val coordinationScreenChrome: @Composable () -> Unit = {
  FsNavChrome(R.planRoute(), title = "多病种协调")
}

@JvmField
internal val coordinationScreenEmptySlot: @Composable () -> Unit = {
}
